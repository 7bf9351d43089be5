/*
 * Shows the in-app guide page in a web view when the device is online, adding the installed
 * version name as a ?v= query parameter; when offline it only shows a no-connection toast.
 * onCreateView sets the action bar title and inflates the layout; onActivityCreated then finds the
 * web view through the activity, configures it and starts the load. A non-cancelable progress
 * dialog covers the screen until MyWebViewClient.onPageFinished dismisses it. Links tapped in the
 * page are never followed inside the web view: mailto links become an email compose intent and any
 * other URL becomes an ACTION_VIEW intent for another app.
 */
package com.dalberen.epart.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.MailTo;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.dalberen.epart.MainActivity;
import com.dalberen.epart.R;
import com.dalberen.epart.configuration.Constant;
import com.dalberen.epart.utils.Connectivity;

public class Guide extends Fragment {

  /**
   * Created by createProgressDialog only on the online path and dismissed in
   * MyWebViewClient.onPageFinished.
   */
  ProgressDialog progressDialog;

  @Override
  public View onCreateView(
      LayoutInflater inflater, ViewGroup container, 
      Bundle savedInstanceState) {
    ((MainActivity)getActivity()).setActionBarTitle(getResources().getString(R.string.title_guide), false);
    // Inflated without a parent; onActivityCreated finds the web view through the activity, which
    // works once this layout is attached to it.
    return inflater.inflate(R.layout.web_view, null);

  }
  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    if (Connectivity.isOnline(getActivity())) {
      WebView webView = (WebView) getActivity().findViewById(R.id.genericWebView);

      PackageManager manager = getActivity().getPackageManager();
      PackageInfo info = null;
      try {
    	  // Flag 0 asks only for the basic package info, which is enough to read versionName.
    	  info = manager.getPackageInfo(getActivity().getPackageName(), 0);
      } catch (PackageManager.NameNotFoundException e) {
    	  e.printStackTrace();
      }

      String version = info.versionName;
      // For example, a versionName of 2.3 produces URL_GUIDE_PAGE followed by ?v=2.3.
      String url = Constant.URL_GUIDE_PAGE + "?v=" + version;

      webView.getSettings().setDomStorageEnabled(true);
      webView.getSettings().setJavaScriptEnabled(true);
      webView.getSettings().setBuiltInZoomControls(true);
      webView.getSettings().setDisplayZoomControls(false);
      // This client sends each navigation it sees to another app via ACTION_VIEW and returns true,
      // so the web view does not load that URL itself.
      webView.setWebViewClient(new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
          Intent intent = new Intent(Intent.ACTION_VIEW, request.getUrl());
          view.getContext().startActivity(intent);
          return true;
        }
      });

      webView.loadUrl(url);


      createProgressDialog();

      // Replaces the client set above; from here on MyWebViewClient handles link taps and the
      // page-finished callback that closes the dialog.
      webView.setWebViewClient(new MyWebViewClient());

    } else {
      Toast.makeText(getActivity(), R.string.no_internet_connection, Toast.LENGTH_SHORT).show();
    }

  }


  @Override
  public void onSaveInstanceState(Bundle bundle) {
    super.onSaveInstanceState(bundle);


  }

  /**
   * Not cancelable, so a back press cannot close it; it stays up until onPageFinished dismisses
   * it.
   */
  private void createProgressDialog() {
    progressDialog = new ProgressDialog(getActivity());
    progressDialog.setMessage(getString(R.string.wait));
    progressDialog.setCancelable(false);
    progressDialog.show();
  }


  /**
   * Builds an ACTION_SENDTO intent whose mailto: URI carries the address, so only apps that handle
   * mailto can receive it.
   */
  public static Intent newEmailIntent(Context context, String address) {
    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
            "mailto",address, null));
    return intent;
  }


  class MyWebViewClient extends WebViewClient {
    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {

      // MailTo.parse pulls the recipient out of the link; after the email app is launched,
      // reload() refreshes the page still shown in the web view.
      if (url.startsWith("mailto:")) {
        MailTo mt = MailTo.parse(url);
        Intent i = newEmailIntent(getActivity(), mt.getTo());
        startActivity(i);
        webView.reload();
        return true;
      } else {

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        webView.getContext().startActivity(intent);

        return true;
      }
    }

	@Override
    public void onPageFinished(WebView view, String url) {

		try {
			progressDialog.dismiss();
		} catch (Exception e) {
			// se si arriva dopo la distruzione dell'activity
		}
	}
  }




}
