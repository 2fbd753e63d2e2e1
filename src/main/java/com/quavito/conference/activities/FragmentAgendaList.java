/*
 * Builds one day's agenda list when the view is created. It reads the stored My Agenda ids, parses
 * the agenda items passed in as a JSON string argument, and marks each row by whether its id is in
 * those ids. The rows go to AdapterAgenda through a list that is filled in place and then
 * announced with one notifyDataSetChanged call.
 */
package com.quavito.conference.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quavito.conference.R;
import com.quavito.conference.adapters.AdapterAgenda;
import com.quavito.conference.adapters.ListItemAgenda;
import com.quavito.conference.helperclasses.CMethods;
import com.quavito.conference.helperclasses.SharedPreferenceManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One program day: lists the sessions and breaks in the "agenda_items" argument, each marked as
 * added when its id is in the locally stored My Agenda ids.
 */
public class FragmentAgendaList extends Fragment {
    View rootView;
    RecyclerView recyclerview;
    RecyclerView.Adapter mAdapter;
    List<ListItemAgenda> list_agenda;
    SharedPreferenceManager spm;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_agenda_list, container, false);
        spm = new SharedPreferenceManager(getActivity());
        recyclerview = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        recyclerview.setLayoutManager(new LinearLayoutManager(getActivity()));
        list_agenda = new ArrayList<>();
        // This list object is handed to the adapter while still empty and is filled in place
        // below, so no new list is ever assigned.
        mAdapter = new AdapterAgenda(getActivity(), list_agenda);
        recyclerview.setAdapter(mAdapter);

        try {
            // Each stored id is turned into a string with toString, so a stored number 12 and an
            // item id "12" compare equal in contains.
            List<String> listMyAgendaIds = new ArrayList<>();
            JSONArray ja_ids = new JSONArray(spm.getMyAgendaIDs());
            for (int i = 0; i < ja_ids.length(); i++) {
                listMyAgendaIds.add(ja_ids.get(i).toString());
            }

            // The arguments must hold "agenda_items" as a JSON array string, and each element is
            // parsed again from its own text into a JSONObject.
            JSONArray ja_agenda_items = new JSONArray(getArguments().getString("agenda_items"));
            for (int i = 0; i < ja_agenda_items.length(); i++) {
                String data = ja_agenda_items.get(i).toString();
                JSONObject jo = new JSONObject(data);
                String id = jo.getString("id");
                // Membership is exact string equality: with stored ids ["3","7"], an item with id
                // "7" gets "1" and one with id "17" gets "0".
                String is_added = listMyAgendaIds.contains(id) ? "1" : "0";
                // The item's full JSON text is passed last so the row keeps the whole object;
                // every field is read with getString, so a missing key throws.
                list_agenda.add(new ListItemAgenda(id, jo.getString("event_id"), jo.getString("title"),
                        jo.getString("location"), jo.getString("time_from"), jo.getString("time_to"),
                        jo.getString("date"), jo.getString("status"), jo.getString("description"),
                        jo.getString("is_break"), jo.getString("added_on"), jo.getString("updated_on"),
                        is_added, jo.getString("speakers"), data));
            }
            mAdapter.notifyDataSetChanged();
        } catch (Exception ex) {
            // Any parse failure ends the loop early and shows the exception text as a toast; rows
            // added before the failure stay in list_agenda.
            CMethods.ShowToast(getActivity(), ex.toString());
        }
        return rootView;
    }
}
