/*
 * Shows one intro image, chosen by the POSITION argument that IntroActivity sets when it builds
 * the pages; the view is inflated again each time the pager asks for it.
 */
package com.telvanix.android;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class IntroPageFragment extends Fragment {
	private int pos;

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.intro_page, container, false);
        ImageView img = (ImageView) rootView.findViewById(R.id.intro_imgView);
        // The arguments must hold POSITION; getArguments() returns null for a fragment created
        // without them.
        pos = this.getArguments().getInt("POSITION");
        // Positions 0 to 4 map to the five images in order; any other value keeps the image the
        // intro_page layout sets.
        switch (pos) {
        	case 0: 
        		img.setImageResource(R.drawable.introv2_1);
        		break;
        	case 1:
        		img.setImageResource(R.drawable.introv2_2);
        		break;
        	case 2:
        		img.setImageResource(R.drawable.introv2_3);
        		break;
        	case 3:
        		img.setImageResource(R.drawable.introv2_4);
        		break;
        	case 4:
        		img.setImageResource(R.drawable.introv2_5);
        		break;
        }
        
        return rootView;
	}
}
