/*
 * Inflates the static contact layout with no data binding; attachToRoot is false because the
 * fragment manager adds the returned view to the container itself.
 */
package com.quavito.conference.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quavito.conference.R;

/**
 * Shows the organiser's contact details.
 */
public class FragmentContactUs extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_contactus, container, false);
    }
}
