package com.android.stock.fred;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.android.stock.R;

/**
 * Shows three chart images for one series, one per WebView.
 */
public class WebChartFragment extends Fragment {

    //declare required variables
    int num;
    String seriesId;
    /**
     * The three urls differ only in the g parameter. "CPIAUCSL" is a token replaced by the series
     * id in onCreateView.
     */
    private String graphUrlYr ="https://fred.stlouisfed.org/graph/fredgraph.png?height=400&width=600&id=CPIAUCSL&nsh=1&g=A7Yr";
    private String graphUrlUu ="https://fred.stlouisfed.org/graph/fredgraph.png?height=400&width=600&id=CPIAUCSL&nsh=1&g=A7UU";
    private String graphUrl ="https://fred.stlouisfed.org/graph/fredgraph.png?height=400&width=600&id=CPIAUCSL&nsh=1";

    //Configures a Web View to display the given graph url
    private WebView configureWebView(String url,WebView wv){


        // With a WebViewClient set, links load inside this WebView instead of opening a browser.
        wv.setWebViewClient(new WebViewClient());

        //load the url
        wv.loadUrl(url);

        //add zoom controls
        wv.getSettings().setBuiltInZoomControls(true);

        //update the web view settings for the best viewing experience
        wv.getSettings().setLoadWithOverviewMode(true);
        // Together with overview mode, this fits the 600px-wide image to the view's width.
        wv.getSettings().setUseWideViewPort(true);
        return wv;

    }

    static WebChartFragment newInstance(final int num, final String seriesId) {
        final WebChartFragment f = new WebChartFragment();

        // Supply num input as an argument.
        final Bundle args = new Bundle();
        args.putInt("num", num);
        args.putString("seriesId",seriesId);
        f.setArguments(args);

        return f;
    }

    public void onSaveInstanceState(final Bundle outState) {
        final String BUG_WORKAROUND = "WORKAROUND_FOR_BUG_19917_KEY";
        final String WORKAROUND_FOR_BUG_19917_VALUE = "WORKAROUND_FOR_BUG_19917_VALUE";
        outState.putString(BUG_WORKAROUND, WORKAROUND_FOR_BUG_19917_VALUE);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //store the inputted var in local
        num = getArguments() != null ? getArguments().getInt("num") : 1;
        seriesId = getArguments() != null ? getArguments().getString("seriesId") : "";
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        final View rootView =
                inflater.inflate(R.layout.webview1, null);
        //get the web view desired from xml
        final WebView wv1 = (WebView) rootView.findViewById(R.id.wv1);
        final WebView wv2 = (WebView) rootView.findViewById(R.id.wv2);
        final WebView wv3 = (WebView) rootView.findViewById(R.id.wv3);

        // SeriesMain always passes "", so the id normally comes from the activity's "series"
        // extra.
        if(seriesId == null || "".equals(seriesId)) {
            seriesId = getActivity().getIntent().getStringExtra("series");
        }
        // The fields themselves are rewritten. A later call on the same instance finds no token
        // and keeps the first id.
        graphUrlYr = graphUrlYr.replace("CPIAUCSL", seriesId);
        graphUrlUu = graphUrlUu.replace("CPIAUCSL", seriesId);
        graphUrl = graphUrl.replace("CPIAUCSL", seriesId);

        // Each url goes to its own WebView: wv1, wv2, wv3.
        WebView wv = configureWebView(graphUrlYr, wv1);
        wv = configureWebView(graphUrlUu, wv2);
        wv = configureWebView(graphUrl, wv3);

//return the view of the created fragment
        return rootView;

    }
}
