/*
 * Shows three package descriptions saved in preferences under package_1 to package_3, read once
 * when the view is created; a missing key shows an empty string.
 */
package com.melretro.app.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melretro.app.R;
import com.melretro.app.util.PrefEditor;

public class FragmentPackage extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_package, container, false);
        int[] ids = {R.id.text_package1, R.id.text_package2, R.id.text_package3};
        // Position i in ids pairs with key "package_" + (i + 1), e.g. i = 2 fills text_package3
        // from package_3.
        for (int i = 0; i < ids.length; i++) {
            ((TextView) view.findViewById(ids[i])).setText(PrefEditor.getData(getActivity(), "package_" + (i + 1), ""));
        }
        return view;
    }
}
