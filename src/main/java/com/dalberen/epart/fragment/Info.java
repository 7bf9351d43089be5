/*
 * Shows the info screen's rows and wires each one to an action through one shared click listener
 * that switches on the view id. About, privacy and terms open WebViewActivity, passing a URL and a
 * title as extras; feedback, invite and account deletion open an email chooser; the store row
 * opens the app's store page with ACTION_VIEW. onActivityCreated reads the package info and the
 * stored user profile before building the listener, because the listener captures both: the
 * feedback subject uses the version name and the deletion body uses the profile. Views are looked
 * up through the activity, so the layout must already be attached when onActivityCreated runs.
 */
package com.dalberen.epart.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.dalberen.epart.MainActivity;
import com.dalberen.epart.R;
import com.dalberen.epart.activity.WebViewActivity;
import com.dalberen.epart.configuration.Constant;
import com.dalberen.epart.utils.dto.LoginResponse;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Info extends Fragment {

  /**
   * The seven clickable rows; in onActivityCreated they all get the same medium typeface and the
   * same listener.
   */
  TextView about, privacy, terms, feedback, friend, playstore, delete;

  @Override
  public View onCreateView(
      LayoutInflater inflater, ViewGroup container, 
      Bundle savedInstanceState) {
    ((MainActivity)getActivity()).setActionBarTitle(getResources().getString(R.string.title_info), false);
    return inflater.inflate(R.layout.info, null);
  }

  /**
   * Parses jsonPacket into the type captured by the TypeReference using a new ObjectMapper; any
   * exception is swallowed, so a missing or malformed string yields null.
   */
  private static <T> T fromJSON(final TypeReference<T> type,
                                final String jsonPacket) {
    T data = null;
    try {
      data = new ObjectMapper().readValue(jsonPacket, type);
    } catch (Exception e) {
      // parsing errors yield null
    }
    return data;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    PackageManager manager = getActivity().getPackageManager();
    PackageInfo info = null;
    try {
        info = manager.getPackageInfo(getActivity().getPackageName(), 0);
    } catch (PackageManager.NameNotFoundException e) {
        e.printStackTrace();
    }

    // The font is loaded from the app's assets and shared by all seven rows.
    Typeface type = Typeface.createFromAsset(getActivity().getAssets(), "fonts/HelveticaNeue-Medium.ttf");

    about = (TextView) getActivity().findViewById(R.id.about);
    privacy = (TextView) getActivity().findViewById(R.id.privacy);
    terms = (TextView) getActivity().findViewById(R.id.terms);
    feedback = (TextView) getActivity().findViewById(R.id.feedback);
    friend = (TextView) getActivity().findViewById(R.id.friend);
    playstore = (TextView) getActivity().findViewById(R.id.playstore);
    delete = (TextView) getActivity().findViewById(R.id.deleteAccount);
    about.setTypeface(type);
    privacy.setTypeface(type);
    terms.setTypeface(type);
    feedback.setTypeface(type);
    friend.setTypeface(type);
    playstore.setTypeface(type);
    delete.setTypeface(type);

    SharedPreferences prefs = getActivity().getSharedPreferences(Constant.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
    // A null default means an absent profile reaches fromJSON as null and comes back as null.
    String jsonProfile = prefs.getString(Constant.CURRENT_USER_PROFILE, null);
    // The anonymous subclass keeps the generic type LoginResponse available at runtime, so Jackson
    // knows which class to build.
    TypeReference<LoginResponse> typeProfile = new TypeReference<LoginResponse>() {};
    LoginResponse userProfile = fromJSON(typeProfile, jsonProfile);

    // The anonymous listener can capture only effectively final locals, and info is assigned
    // inside the try, so it is copied into a final variable.
    final PackageInfo finalInfo = info;
    final View.OnClickListener selectListener = new View.OnClickListener() {
      @Override
      public void onClick(final View view) {
        // One listener serves all seven rows; the id chooses the branch, and an id that matches no
        // branch does nothing.
        final int id = view.getId();
        if (id == R.id.about) {

          // About reads the package info again at click time instead of using finalInfo; a
          // versionName of 2.3 gives URL_ABOUT_PAGE followed by ?v=2.3.
          PackageManager manager = getActivity().getPackageManager();
          PackageInfo info = null;
          try {
            info = manager.getPackageInfo(getActivity().getPackageName(), 0);
          } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
          }
          String version = info.versionName;

          String url = Constant.URL_ABOUT_PAGE  + "?v=" + version;
          Intent k = new Intent(getActivity(), WebViewActivity.class);
          k.putExtra(Constant.GENERIC_WEBVIEW_URL, url);
          k.putExtra(Constant.GENERIC_WEBVIEW_TITLE, getString(R.string.title_about));
          startActivity(k);

        } else if (id == R.id.privacy) {
          Intent k = new Intent(getActivity(), WebViewActivity.class);
          k.putExtra(Constant.GENERIC_WEBVIEW_URL, Constant.URL_PRIVACY_PAGE);
          k.putExtra(Constant.GENERIC_WEBVIEW_TITLE, getString(R.string.privacy_policy_info));
          startActivity(k);
        } else if (id == R.id.terms) {
          Intent k = new Intent(getActivity(), WebViewActivity.class);
          k.putExtra(Constant.GENERIC_WEBVIEW_URL, Constant.URL_DISCLAIMER_PAGE);
          k.putExtra(Constant.GENERIC_WEBVIEW_TITLE, getString(R.string.term_service_info));
          startActivity(k);
        } else if (id == R.id.feedback) {



          // The ACTION_SENDTO selector with a bare mailto: URI limits the chooser to email apps,
          // while the ACTION_SEND intent carries the recipient, subject and body extras.
          Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
          emailIntent.setData(Uri.parse("mailto:"));

          Intent intent = new Intent(Intent.ACTION_SEND);
          intent.putExtra(Intent.EXTRA_EMAIL, new String[] { "feedback@civicportal.example" });
          // The version name is appended to the subject text with no separator added.
          intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.feedback_text) + finalInfo.versionName);


          // Four leading newlines leave blank lines above the Android release, device brand and
          // model for the user's own message.
          intent.putExtra(Intent.EXTRA_TEXT, "\n\n\n\nSystem Version: "+ Build.VERSION.RELEASE  +"\nDevice Brand: " + Build.BRAND + "\nDevice Model: " +Build.MODEL);

          intent.setSelector(emailIntent);

          startActivity(Intent.createChooser(intent, "Feedback"));

        } else if (id == R.id.friend) {


          Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
          emailIntent.setData(Uri.parse("mailto:"));

          Intent intent = new Intent(Intent.ACTION_SEND);
          // No recipient is set, so the user chooses whom to invite in the email app.
          intent.setData(Uri.parse("mailto:"));
          intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.friend_email));
          intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.email_text));
          intent.setSelector(emailIntent);
          startActivity(Intent.createChooser(intent, "Invita i tuoi amici"));


        } else if (id == R.id.playstore) {


          final String appPackageName = getActivity().getPackageName();
          // The store page URL names the package id as a literal, and whichever app handles the
          // URL opens it.
          startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.dalberen.epart")));

        } else if (id == R.id.deleteAccount) {
              Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
              emailIntent.setData(Uri.parse("mailto:"));

              // Same selector pattern as feedback: the email goes to the support address with a
              // fixed subject and, when a profile is stored, a prefilled body.
              Intent intent = new Intent(Intent.ACTION_SEND);

			  intent.putExtra(Intent.EXTRA_EMAIL, new String[] { "support@civicportal.example" });

                SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
                Date date = Calendar.getInstance().getTime();


              intent.putExtra(Intent.EXTRA_SUBJECT, "ePart - Richiesta di eliminazione account");
              // Without a stored profile (none saved, or parsing failed) the user writes the text.
              // The date is today's, formatted as dd/MM/yyyy, e.g. 05/03/2024.
              if (userProfile != null)
                intent.putExtra(Intent.EXTRA_TEXT, "Il sottoscritto " + userProfile.getUserName() + ",\n richiede l'eliminazione del proprio account \"" + userProfile.getEmail() + "\" in data " + dateFormat.format(date) + " dalla piattaforma ePart.\n");


            intent.setSelector(emailIntent);
          startActivity(Intent.createChooser(intent, "Elimina account"));
        }

      }
    };




    // All seven rows share the one listener; a new row needs a branch in onClick as well as a
    // setOnClickListener call here.
    about.setOnClickListener(selectListener);
    privacy.setOnClickListener(selectListener);
    terms.setOnClickListener(selectListener);
    feedback.setOnClickListener(selectListener);
    friend.setOnClickListener(selectListener);
    playstore.setOnClickListener(selectListener);
    delete.setOnClickListener(selectListener);

  }



  @Override
  public void onSaveInstanceState(Bundle bundle) {
    super.onSaveInstanceState(bundle);


  }





}
