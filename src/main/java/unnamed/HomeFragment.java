/*
 * Shows the browser's start page, a four-column grid of tiles whose clicks load the tile's URL
 * through the host WebBrowser activity. On view creation it clears the URL bar, disables back,
 * forward and refresh, and hides the suggestions and progress bar. On resume it hides the
 * navigation bar and puts the activity in home mode. A how-to-use button opens a guide and stays
 * visible until a stored flag records that the guide reached its last page.
 */
package unnamed;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.torsavia.cast.xcast.R;
import com.torsavia.cast.xcast.WebBrowser;
import com.torsavia.cast.xcast.view.GuideDialog;

public class HomeFragment extends BaseFragment implements View.OnClickListener, BaseItemAdapter.OnItemClickListener {

    private WebTabAdapter homeAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onPrepareOptionsMenu to run, where the browser menu is hidden.
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_web_home_2, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        clearUrlBar();
        FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof WebBrowser) {
            ((WebBrowser) activity).setBackEnabled(false);
            ((WebBrowser) activity).setForwardEnabled(false);
            ((WebBrowser) activity).setRefreshEnabled(false);
            ((WebBrowser) activity).setSuggestionsVisible(false);
            ProgressBar progressBar = ((WebBrowser) activity).getProgressBar();
            if (progressBar != null) {
                // INVISIBLE keeps the bar's space in the layout while nothing is loading.
                progressBar.setVisibility(View.INVISIBLE);
            }
        }
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 4, GridLayoutManager.VERTICAL, false));

        homeAdapter = new WebTabAdapter();
        recyclerView.setAdapter(homeAdapter);
        homeAdapter.setItemClickListener(this);
        view.findViewById(R.id.how_to_use).setOnClickListener(this);
        // The flag defaults to false, so the button shows until the guide sets it.
        view.findViewById(R.id.how_to_use).setVisibility(Preferences.getBoolean("how_to_use", false) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        FragmentActivity activity = getActivity();
        if (activity instanceof WebBrowser) {
            ((WebBrowser) activity).setNavigationBarVisibility(View.GONE);
            ((WebBrowser) activity).setHomeMode(true);
        }
    }

    private void clearUrlBar() {
        FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof WebBrowser) {
            ((WebBrowser) activity).setUrlBarText("");
        }
    }

    /**
     * e.g. with 4 pages, selecting index 3 stores the flag and hides the button that opened the
     * dialog.
     */
    private void showHowToUseDialog(final View anchor) {
        GuideDialog dialog = new GuideDialog(new GuideDialog.PageListener() {
            @Override
            public void onPageSelected(GuideDialog dialog, int nextIndex) {
                // Reaching the last page marks the guide as seen.
                if (nextIndex == dialog.getPageCount()-1) {
                    Preferences.putBoolean("how_to_use", true);
                    anchor.setVisibility(View.GONE);
                }
            }
        });
        dialog.show(getActivity());
    }

    /**
     * Starts the load and fills the URL bar with the same text; does nothing outside a WebBrowser
     * activity.
     */
    private void openUrl(String url) {
        FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof WebBrowser) {
            ((WebBrowser) activity).loadPage(url);
            ((WebBrowser) activity).setUrlBarText(url);
        }
    }

    /**
     * Hides the browser menu while the start page shows; WebPageFragment makes it visible again.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        if (isAlive()) {
            ((WebBrowser) getActivity()).setBrowserMenuVisible(false);
        }
    }

    /**
     * The item at the position is cast to HomeItem.HomeItemData and its url opened.
     */
    @Override
    public void onItemClick(View view, int position) {
        if (homeAdapter != null) {
            Object item = homeAdapter.getItem(position);
            openUrl(((HomeItem.HomeItemData) item).url);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.how_to_use) {
            showHowToUseDialog(v);

        }
    }
}
