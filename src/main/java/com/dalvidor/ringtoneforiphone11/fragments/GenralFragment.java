package com.dalvidor.ringtoneforiphone11.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvidor.ringtoneforiphone11.R;
import com.dalvidor.ringtoneforiphone11.activity.MainActivity;
import com.dalvidor.ringtoneforiphone11.adapter.ExpandableRecyclerView;
import com.dalvidor.ringtoneforiphone11.adapter.Item;

import java.util.ArrayList;
import java.util.List;

/**
 * One tab: the tones of array tones_N (a title, then its file name, for each tone), every tone
 * collapsed with its action row stashed in the header's invisibleChildren.
 */
public class GenralFragment extends Fragment {

    // Kept in the arguments, so a fragment that the FragmentManager makes again keeps its tab.
    public void setIndex(int index) {
        Bundle args = new Bundle();
        args.putInt("index", index);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView recyclerView = (RecyclerView) inflater.inflate(R.layout.fragment_genral, container, false);
        String[] tones = getResources().getStringArray(getResources().getIdentifier(
                "tones_" + getArguments().getInt("index"), "array", getContext().getPackageName()));
        List<Item> data = new ArrayList<>();
        for (int i = 0; i < tones.length; i += 2) {
            Item header = new Item(Item.HEADER, tones[i], tones[i + 1]);
            header.invisibleChildren = new ArrayList<>();
            header.invisibleChildren.add(new Item(Item.CHILD, tones[i], tones[i + 1]));
            data.add(header);
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(new ExpandableRecyclerView((MainActivity) getActivity(), data));
        return recyclerView;
    }
}
