/*
 * Renders one onboarding slide: it inflates the slide layout and fills the image, title and
 * subtitle from resource ids found in its arguments under the three keys.
 */
package com.syrira.askmd.activities.onboarding;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrira.askmd.R;

public class WelcomeSlideFragment extends Fragment {
  public static final String GRAPHIC_KEY = "graphic";
  public static final String TITLE_KEY = "title";
  public static final String SUBTITLE_KEY = "subtitle";

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.onboarding_welcome_slide_fragment, container, false);

    ImageView graphicImageView = (ImageView) view.findViewById(R.id.graphic);
    TextView titleTextView = (TextView) view.findViewById(R.id.title);
    TextView subtitleTextView = (TextView) view.findViewById(R.id.subtitle);

    Bundle args = getArguments();

    // Without arguments the views keep their layout defaults. WelcomeActivity's adapter always
    // supplies all three keys as resource ids.
    if (args != null) {
      graphicImageView.setImageResource(args.getInt(GRAPHIC_KEY));
      titleTextView.setText(args.getInt(TITLE_KEY));
      subtitleTextView.setText(args.getInt(SUBTITLE_KEY));
    }

    return view;
  }
}
