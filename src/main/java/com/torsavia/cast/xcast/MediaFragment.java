package com.torsavia.cast.xcast;

import android.os.Bundle;
import android.view.View;

/** The control fragment of an item with no timeline (an image): its title, state and stop. */
public class MediaFragment extends PlayFragment {
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        view.findViewById(R.id.progress).setVisibility(View.GONE);
        view.findViewById(R.id.time).setVisibility(View.GONE);
        view.findViewById(R.id.play_pause).setVisibility(View.GONE);
        super.onViewCreated(view, savedInstanceState);
    }
}
