/*
 * Shows the signed-in user's first name, last name and email from the profile JSON stored in
 * shared preferences, and handles logout. onActivityCreated parses the profile into the
 * userProfile field, fills the three value views and sets a medium typeface on the labels and a
 * light one on the values. logoutClick reads that same field, so it depends on onActivityCreated
 * having run first. Logout unsubscribes the push channels, deletes the stored token and profile,
 * and then replaces this screen with LoginActivity.
 */
package com.dalberen.epart.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.dalberen.epart.MainActivity;
import com.dalberen.epart.R;
import com.dalberen.epart.activity.LoginActivity;
import com.dalberen.epart.configuration.Constant;
import com.dalberen.epart.utils.dto.LoginResponse;
import com.dalberen.epart.utils.oneSignal.OneSignalUtil;

public class UserDetail extends Fragment {

	TextView firstnametext, lastnametext, emailtext;
	TextView firstname, lastname, email;
  Button logout;
  /**
   * Set in onActivityCreated and reused by logoutClick for the user id; null when nothing usable
   * is stored.
   */
  LoginResponse userProfile;

  @Override
  public View onCreateView(
      LayoutInflater inflater, ViewGroup container, 
      Bundle savedInstanceState) {
    ((MainActivity)getActivity()).setActionBarTitle(getResources().getString(R.string.title_user_detail), false);
    return inflater.inflate(R.layout.user_details, null);

  }
  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);


    Typeface typeLight = Typeface.createFromAsset(getActivity().getAssets(), "fonts/HelveticaNeue-Light.ttf");
    Typeface typeMedium = Typeface.createFromAsset(getActivity().getAssets(), "fonts/HelveticaNeue-Medium.ttf");

    // The button's click is forwarded to logoutClick with the clicked view, whose context the
    // toast uses.
    logout = (Button) getActivity().findViewById(R.id.logout);

    logout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        logoutClick(v);
      }
    });

    SharedPreferences prefs = getActivity().getSharedPreferences(Constant.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
    String jsonProfile = prefs.getString(Constant.CURRENT_USER_PROFILE, null);
    TypeReference<LoginResponse> typeProfile = new TypeReference<LoginResponse>() {};
    // Null when no profile is stored or parsing fails; the fields are then left empty.
    userProfile = fromJSON(typeProfile, jsonProfile);

    // The three *text views are labels; the edit_* views below hold the profile values.
    firstnametext = (TextView) getActivity().findViewById(R.id.nametext);
    lastnametext = (TextView) getActivity().findViewById(R.id.surnametext);
    emailtext = (TextView) getActivity().findViewById(R.id.emailtext);

    firstname = (TextView) getActivity().findViewById(R.id.edit_name);
    lastname = (TextView) getActivity().findViewById(R.id.edit_surname);
    email = (TextView) getActivity().findViewById(R.id.edit_email);

    if (userProfile != null) {
      firstname.setText(userProfile.getFirstName());
      lastname.setText(userProfile.getLastName());
      email.setText(userProfile.getEmail());
    }

    firstnametext.setTypeface(typeMedium);
    lastnametext.setTypeface(typeMedium);
    emailtext.setTypeface(typeMedium);

    firstname.setTypeface(typeLight);
    lastname.setTypeface(typeLight);
    email.setTypeface(typeLight);


  }


  @Override
  public void onSaveInstanceState(Bundle bundle) {
    super.onSaveInstanceState(bundle);


  }

  /**
   * Order matters: the push unsubscribe reads userProfile before the stored profile and token are
   * removed, and the preferences are cleared before LoginActivity is started.
   */
  public void logoutClick(View view) {

    Toast.makeText(view.getContext(), R.string.logout, Toast.LENGTH_SHORT).show();
    SharedPreferences prefs = getActivity().getSharedPreferences(Constant.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);

    

    // Without a stored profile there is no user id; channelUnSubscribe removes every tag anyway.
    if (userProfile != null)
      OneSignalUtil.userChannelUnSubscribe(userProfile.getUserId());
    OneSignalUtil.channelUnSubscribe();


    SharedPreferences.Editor editor = prefs.edit();
    editor.remove(Constant.CURRENT_USER_ACCESS_TOKEN);
    editor.remove(Constant.CURRENT_USER_PROFILE);
    // commit writes synchronously, so the token and profile are removed from disk before
    // LoginActivity is started.
    editor.commit();

    Intent intent = new Intent(getActivity(), LoginActivity.class);
    // Finishing the host activity removes it from the back stack, so going back from the login
    // screen does not return here.
    getActivity().finish();
    startActivity(intent);

  }
  /**
   * Same parsing as in Info: any exception from readValue, including a null or malformed string,
   * makes this return null.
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


}
