/*
 * Second step of creating a report: it collects a subject, a description, a category and up to
 * four photos for the location passed in the fragment arguments, posts them to the backend and
 * records the result in the local SQLite database. onCreateView restores any draft from the
 * activity intent extras and shared preferences, then starts HttpFindOrganizationRequestTask to
 * fill the category spinner. Each photo slot writes its number under CURRENT_PHOTO before camera
 * or gallery is opened, and selectImage, onActivityResult and prepareAndProcessImage read that
 * number back to know which slot to fill. base64Picture and outputFileString are parallel lists
 * indexed by slot minus one, and number_photo counts the filled slots. The send button runs
 * HttpSendReport, whose onPostExecute calls saveData on success and then leaves the screen.
 */
package com.dalberen.epart.activity.ReportSteps;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.introspect.VisibilityChecker;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dalberen.epart.AsyncTask2;
import com.dalberen.epart.MainActivity;
import com.dalberen.epart.R;
import com.dalberen.epart.activity.ReportActivity;
import com.dalberen.epart.activity.ViewPhotoActivity;
import com.dalberen.epart.configuration.Constant;
import com.dalberen.epart.utils.ApiSpringFramework;
import com.dalberen.epart.utils.Connectivity;
import com.dalberen.epart.utils.DatabaseHelper;
import com.dalberen.epart.utils.MyCustomException;
import com.dalberen.epart.utils.RestUtil;
import com.dalberen.epart.utils.dto.Category;
import com.dalberen.epart.utils.dto.LoginResponse;
import com.dalberen.epart.utils.dto.OrganizationResponse;
import com.dalberen.epart.utils.dto.ReportMetaData;
import com.dalberen.epart.utils.dto.ReportResponse;
import com.dalberen.epart.utils.imageProcessor.OnProcessImageCompletedListener;
import com.dalberen.epart.utils.imageProcessor.ProcessImage;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.util.StringUtils;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

public class SecondStepReportFragment extends Fragment {
    /**
     * The request codes are all distinct. The first two tell camera and gallery results apart in
     * onActivityResult, and the last two tell the permission prompts apart in
     * onRequestPermissionsResult.
     */
    private static final int CAMERA_REQUEST = 1;
    private static final int GALLERY_REQUEST = 2;
    private static final int MY_PERMISSIONS_REQUEST_TAKE_PHOTO = 3;
    private static final int MY_PERMISSIONS_REQUEST_ACCESS_GALLERY = 4;
    Spinner categoriesSpinner;
    Switch sw;
    TextView send, problem, attach, hidden, info;
    protected ProgressDialog progressDialog;
    /**
     * Holds the showInfo intent extra. A value of 0 turns sw on and any other value turns it off,
     * and a checked sw is sent as showAuthorInfo 0, so the meaning carries through.
     */
    int showInfo;
    TextView change_object, change_description, change_category;
    EditText object, description;
    ImageView photo1, photo2, photo3, photo4;
    /**
     * latit and longit start empty, and the send listener refuses to post while either is still
     * empty. onCreate overwrites them from the arguments, and the spinner task uses them as query
     * parameters.
     */
    String imageFilePath, newObject = "", newDescription = "", latit = "", longit = "", address;
    /**
     * Content URI of the file handed to the camera. It is kept in a field because the camera
     * result carries no URI, so onActivityResult passes this value together with imageFilePath.
     */
    Uri photoURI;
    Uri fileUri;
    /**
     * Base64 text of each filled slot, at index slot - 1. It is sent as the report's pictures and
     * mirrored under the BASE64 keys in shared preferences, so a restored draft can rebuild its
     * bitmaps.
     */
    ArrayList<String> base64Picture = new ArrayList<String>();
    /**
     * Day/month/year followed by 24-hour hours and minutes. HttpSendReport uses it to format the
     * report date.
     */
    DateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm");
    /**
     * URI string of each slot's saved image copy, at index slot - 1, mirrored under the FILE keys.
     * The view option opens the current slot's entry, and saveData writes one Pictures row per
     * entry.
     */
    ArrayList<String> outputFileString = new ArrayList<>();
    private DatabaseHelper databaseHelper;
    protected ReportActivity mActivity;
    /**
     * Number of filled slots, from 0 to 4. selectImage treats a slot as filled when its number is
     * at most this count. prepareAndProcessImage raises the count only for a slot beyond it, and
     * clearing lowers it by one.
     */
    int number_photo = 0;
    /**
     * Set by the send listener just before HttpSendReport runs, so saveData stores isSend as 1 for
     * reports posted from this screen.
     */
    boolean isSend = false;
    /**
     * Captured when the fragment instance is built, not when send is pressed. HttpSendReport
     * formats this instant as the report date.
     */
    Date today = Calendar.getInstance().getTime();

    /**
     * Id of the selected category. The value 0 stands for the fallback "other" entry, and in that
     * case HttpSendReport leaves the category unset.
     */
    int categoryID = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fragment must be created with an arguments bundle carrying address, latitude and
        // longitude. getArguments returns null when none were set, and the next line would then
        // throw.
        Bundle bundle = this.getArguments();
        address = bundle.getString("address");
        latit = bundle.getString("latitude");
        longit = bundle.getString("longitude");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without a parent, so the caller attaches the returned root.
        View rootView = inflater.inflate(R.layout.second_sep_report_fragment, null);
        // Loads a banner ad into the adView of the layout each time the view is created.
        AdView mAdView = rootView.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        Typeface.createFromAsset(mActivity.getAssets(), "fonts/HelveticaNeue.ttf");
        Typeface HLight = Typeface.createFromAsset(mActivity.getAssets(), "fonts/HelveticaNeue-Light.ttf");
        Typeface HMedium = Typeface.createFromAsset(mActivity.getAssets(), "fonts/HelveticaNeue-Medium.ttf");

        object = rootView.findViewById(R.id.object);
        description = rootView.findViewById(R.id.description);
        problem = rootView.findViewById(R.id.problem);
        attach = rootView.findViewById(R.id.attach);
        hidden = rootView.findViewById(R.id.hidden);
        info = rootView.findViewById(R.id.info);
        categoriesSpinner = rootView.findViewById(R.id.categories_spinner);
        // searchId and saveData open databases through this helper, which is built on the host
        // activity.
        databaseHelper = new DatabaseHelper(mActivity);

        photo1 = rootView.findViewById(R.id.photo1);
        photo2 = rootView.findViewById(R.id.photo2);
        photo3 = rootView.findViewById(R.id.photo3);
        photo4 = rootView.findViewById(R.id.photo4);

        sw = rootView.findViewById(R.id.onoff);

        // Categories are fetched on each view creation, and only when online. Offline, the spinner
        // gets no adapter, so getSelectedItem stays null and enableSubmitIfReady keeps send
        // disabled.
        if (Connectivity.isOnline(mActivity)) {
            HttpFindOrganizationRequestTask httpFindOrganizationRequestTask = new HttpFindOrganizationRequestTask(latit, longit);
            httpFindOrganizationRequestTask.execute();
        } else {
            Toast.makeText(mActivity, getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
        }

        // Each selection copies the chosen CategoryWithId's id into categoryID, which
        // HttpSendReport reads in onPreExecute. The fallback "other" entry therefore yields 0.
        categoriesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                CategoryWithId categoryWithId = (CategoryWithId) parent.getItemAtPosition(position);
                SecondStepReportFragment.this.categoryID = categoryWithId.id;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Intent extras mean a draft is being restored. With number_photo n, slots 1 to n are
        // refilled from the FILE and BASE64 preferences, and slot n+1 becomes visible as the next
        // add target. For example, number_photo 2 fills photo1 and photo2 and shows photo3.
        Intent intent = mActivity.getIntent();
        if (intent.getExtras() != null) {
            showInfo = intent.getExtras().getInt("showInfo");
            // The switch is on only for showInfo 0, which matches the send mapping where a checked
            // switch means showAuthorInfo 0.
            if (showInfo == 0) {
                sw.setChecked(true);
            } else {
                sw.setChecked(false);
            }
            // getString returns null for an absent extra. setText then shows an empty field.
            newObject = intent.getExtras().getString("subject");
            newDescription = intent.getExtras().getString("description");
            number_photo = intent.getExtras().getInt("number_photo");
            if (number_photo > 0) {
                // On lists that start empty, add(index) places slot k at index k-1, the same
                // layout prepareAndProcessImage keeps for new captures.
                outputFileString.add(0, readFromSharedPreferencesByKey(Constant.FILE_1));
                base64Picture.add(0, readFromSharedPreferencesByKey(Constant.BASE64_1));
                // The bitmap shown is rebuilt by decoding the stored Base64 text, not by reading
                // the saved file.
                byte[] mBlobPic = Base64.decode(readFromSharedPreferencesByKey(Constant.BASE64_1), Base64.DEFAULT);
                Bitmap bitmap = BitmapFactory.decodeByteArray(mBlobPic, 0, mBlobPic.length);
                photo1.setImageBitmap(bitmap);
                photo2.setVisibility(View.VISIBLE);
                if (number_photo > 1) {
                    outputFileString.add(1, readFromSharedPreferencesByKey(Constant.FILE_2));
                    base64Picture.add(1, readFromSharedPreferencesByKey(Constant.BASE64_2));
                    byte[] mBlobPic2 = Base64.decode(readFromSharedPreferencesByKey(Constant.BASE64_2), Base64.DEFAULT);
                    Bitmap bitmap2 = BitmapFactory.decodeByteArray(mBlobPic2, 0, mBlobPic2.length);
                    photo2.setImageBitmap(bitmap2);
                    photo3.setVisibility(View.VISIBLE);
                    if (number_photo > 2) {

                        outputFileString.add(2, readFromSharedPreferencesByKey(Constant.FILE_3));
                        base64Picture.add(2, readFromSharedPreferencesByKey(Constant.BASE64_3));
                        byte[] mBlobPic3 = Base64.decode(readFromSharedPreferencesByKey(Constant.BASE64_3), Base64.DEFAULT);
                        Bitmap bitmap3 = BitmapFactory.decodeByteArray(mBlobPic3, 0, mBlobPic3.length);
                        photo3.setImageBitmap(bitmap3);
                        photo4.setVisibility(View.VISIBLE);
                        if (number_photo > 3) {

                            outputFileString.add(3, readFromSharedPreferencesByKey(Constant.FILE_4));
                            base64Picture.add(3, readFromSharedPreferencesByKey(Constant.BASE64_4));
                            byte[] mBlobPic4 = Base64.decode(readFromSharedPreferencesByKey(Constant.BASE64_4), Base64.DEFAULT);
                            Bitmap bitmap4 = BitmapFactory.decodeByteArray(mBlobPic4, 0, mBlobPic4.length);
                            photo4.setImageBitmap(bitmap4);
                        }
                    }
                }

            }
        }

        send = rootView.findViewById(R.id.send);

        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Coordinates are checked first, then connectivity. Only then is isSend set and
                // the report posted. Whether the button can be clicked at all is governed
                // separately by enableSubmitIfReady.
                if (latit.equals("") || longit.equals("")) {
                    Toast.makeText(mActivity, getString(R.string.wait_position), Toast.LENGTH_SHORT).show();
                } else {
                    if (Connectivity.isOnline(mActivity)) {
                        isSend = true;
                        new HttpSendReport().execute();
                    } else {
                        Toast.makeText(mActivity, getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        // These texts are set before the TextWatchers below are attached, so they do not trigger
        // enableSubmitIfReady. onResume and the category task's onPostExecute evaluate readiness
        // instead.
        object.setText(newObject);
        description.setText(newDescription);
        object.setTypeface(HLight);
        description.setTypeface(HLight);
        problem.setTypeface(HLight);
        attach.setTypeface(HLight);
        hidden.setTypeface(HMedium);
        info.setTypeface(HLight);

        change_category = rootView.findViewById(R.id.change_category);
        change_description = rootView.findViewById(R.id.change_description);
        change_object = rootView.findViewById(R.id.change_object);

        change_description.setTypeface(HMedium);
        change_category.setTypeface(HMedium);
        change_object.setTypeface(HMedium);

        // These are the same views found earlier, looked up again before their click listeners are
        // attached.
        photo1 = rootView.findViewById(R.id.photo1);
        photo2 = rootView.findViewById(R.id.photo2);
        photo3 = rootView.findViewById(R.id.photo3);
        photo4 = rootView.findViewById(R.id.photo4);

        // Every slot listener stores its slot number under CURRENT_PHOTO before opening
        // the dialog. selectImage, the result handling and clearing all read the slot back from
        // there, because the camera or gallery round trip leaves the fragment.
        photo1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences settings;
                settings = mActivity.getSharedPreferences(Constant.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putString(Constant.CURRENT_PHOTO, Integer.toString(1));
                // commit writes synchronously, so selectImage on the next line already reads this
                // slot number from CURRENT_PHOTO.
                editor.commit();
                selectImage(photo1);
            }
        });

        photo2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences settings;
                settings = mActivity.getSharedPreferences(Constant.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putString(Constant.CURRENT_PHOTO, Integer.toString(2));
                editor.commit();
                selectImage(photo2);
            }
        });

        photo3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences settings;
                settings = mActivity.getSharedPreferences(Constant.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putString(Constant.CURRENT_PHOTO, Integer.toString(3));
                editor.commit();
                selectImage(photo3);
            }
        });

        photo4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences settings;
                settings = mActivity.getSharedPreferences(Constant.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putString(Constant.CURRENT_PHOTO, Integer.toString(4));
                editor.commit();
                selectImage(photo4);
            }
        });

        // Editing either field re-evaluates whether send may be enabled after every change.
        object.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                enableSubmitIfReady();
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

        });

        description.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                enableSubmitIfReady();
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

        });

        return rootView;
    }

    /**
     * Reads a string from the app's private preferences file and returns null when the key is
     * absent. Callers that decode or parse the result rely on the key having been written
     * beforehand.
     */
    private String readFromSharedPreferencesByKey(String key) {
        SharedPreferences sharedPref = mActivity.getSharedPreferences(Constant.SHARED_PREFERENCES_NAME,
                Context.MODE_PRIVATE);
        return sharedPref.getString(key, null);
    }

    /**
     * Looks up a report id in the local Report table using a bound parameter. The caller receives
     * the open cursor and is responsible for closing it.
     */
    private Cursor searchId(int reportId) {
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        String q = "SELECT ReportId FROM Report WHERE reportId=? ";
        Cursor cursor = db.rawQuery(q, new String[]{String.valueOf(reportId)});
        return cursor;
    }

    /**
     * Send is enabled only when subject and description are non-blank after trimming and the
     * spinner has a selected item. Otherwise the button becomes unclickable and 40% opaque; a
     * description of three spaces, for example, counts as empty.
     */
    private void enableSubmitIfReady() {
        boolean isReady = !isEmpty(object) && !isEmpty(description) && categoriesSpinner.getSelectedItem() != null;
        if (isReady) {
            send.setClickable(true);
            send.setAlpha(1);
        } else {
            send.setClickable(false);
            send.setAlpha(0.4f);
        }
    }

    /**
     * Trimming makes whitespace-only input count as empty.
     */
    private boolean isEmpty(EditText editText) {
        return editText.getText().toString().trim().length() == 0;
    }
    /**
     * The async tasks in this fragment share this mapper. HttpSendReport reconfigures it before
     * each post.
     */
    ObjectMapper objectMapper = new ObjectMapper();
    /**
     * Parses with a fresh mapper and returns null on any exception, including a null or malformed
     * packet. saveData relies on that null to store an empty author.
     */
    private static <T> T fromJSON(final TypeReference<T> type, final String jsonPacket) {
        T data = null;
        try {
            data = new ObjectMapper().readValue(jsonPacket, type);
        } catch (Exception e) {
        }
        return data;
    }

    /**
     * Shows the edit menu (replace, view, clear) for a filled slot, or the add menu for the next
     * empty slot. The slot number comes from CURRENT_PHOTO, which the click listener has just
     * set.
     */
    private void selectImage(final ImageView imageView) {
        // Unlike getCurrentPhotoPosition, this read has no fallback, so CURRENT_PHOTO must hold a
        // number when this runs. Every slot listener writes it just before the call.
        SharedPreferences settings = mActivity.getSharedPreferences(Constant.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        int position = Integer.parseInt(settings.getString(Constant.CURRENT_PHOTO, null));


        // A slot number at most number_photo means the slot holds an image. For example, with two
        // photos, tapping photo2 opens the edit menu and tapping photo3 the add menu.
        if (position <= number_photo) { // cosi stiamo in una IMAGEVIEW, dove c'è una IMMAGINE
            //quindi mostriamo OPZIONI DI CANCELLAZIONE E OPZIONI PER CAMBIARE IMMAGINE


            final CharSequence[] options = {getString(R.string.import_from_roll), getString(R.string.take_photo),
                    getString(R.string.displays), getString(R.string.clear), getString(R.string.cancel)};
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            builder.setItems(options, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int item) {
                    // Choices are matched by their label text rather than by index, so each branch
                    // follows its label wherever it sits in options.
                    if (options[item].equals(getString(R.string.take_photo))) {
                        getImageFromCamera();
                    } else if (options[item].equals(getString(R.string.import_from_roll))) {
                        getImageFromGallery();
                    } else if (options[item].equals(getString(R.string.displays))) {
                        // ViewPhotoActivity receives the stored file URI string for the current
                        // slot, taken at index slot - 1.
                        Intent intent = new Intent(mActivity, ViewPhotoActivity.class);
                        intent.putExtra("photo", outputFileString.get(Integer.parseInt(readFromSharedPreferencesByKey(Constant.CURRENT_PHOTO)) - 1));
                        startActivity(intent);
                    } else if (options[item].equals(getString(R.string.clear))) {
                        // Clearing deletes the saved file and removes the slot's entries from both
                        // lists, so later slots move down one index. The tapped view then shows
                        // the add placeholder.
                        new File(Uri.parse(outputFileString.get(Integer.parseInt(readFromSharedPreferencesByKey(Constant.CURRENT_PHOTO)) - 1)).getPath()).delete();
                        outputFileString.remove(Integer.parseInt(readFromSharedPreferencesByKey(Constant.CURRENT_PHOTO)) - 1);
                        base64Picture.remove(Integer.parseInt(readFromSharedPreferencesByKey(Constant.CURRENT_PHOTO)) - 1);
                        imageView.setImageResource(R.mipmap.add_photo);

                        // position is the tapped slot and number_photo the count before removal.
                        // Later views copy their displayed bitmaps one view left so the views keep
                        // list order. For example, slot 1 with 3 photos moves photo2 into photo1
                        // and photo3 into photo2, resets photo3 and hides photo4.
                        switch (position){
                            case 1:
                                switch (number_photo){
                                    case 4:
                                        // buildDrawingCache renders what photo2 currently shows,
                                        // so its displayed image is copied rather than reloaded
                                        // from the lists.
                                        photo2.buildDrawingCache();
                                        Bitmap image2 = photo2.getDrawingCache();
                                        photo1.setImageBitmap(image2);

                                        photo3.buildDrawingCache();
                                        Bitmap image3 = photo3.getDrawingCache();
                                        photo2.setImageBitmap(image3);

                                        photo4.buildDrawingCache();
                                        Bitmap image4 = photo4.getDrawingCache();
                                        photo3.setImageBitmap(image4);
                                        photo4.setImageResource(R.mipmap.add_photo);

                                        break;
                                    case 3:
                                        photo2.buildDrawingCache();
                                        Bitmap imagee2 = photo2.getDrawingCache();
                                        photo1.setImageBitmap(imagee2);

                                        photo3.buildDrawingCache();
                                        Bitmap imagee3 = photo3.getDrawingCache();
                                        photo2.setImageBitmap(imagee3);

                                        photo3.setImageResource(R.mipmap.add_photo);
                                        photo4.setVisibility(View.GONE);

                                        break;
                                    case 2:
                                        photo2.buildDrawingCache();
                                        Bitmap imeg2 = photo2.getDrawingCache();
                                        photo1.setImageBitmap(imeg2);

                                        photo2.setImageResource(R.mipmap.add_photo);
                                        photo3.setVisibility(View.GONE);

                                        break;
                                    case 1:
                                        photo1.setImageResource(R.mipmap.add_photo);
                                        photo2.setVisibility(View.GONE);

                                        break;
                                }


                                break;
                            // Tapping slot 2 needs at least two photos, so the count here is 2, 3
                            // or 4 and only later views shift.
                            case 2:
                                switch (number_photo){
                                    case 4:
                                        photo3.buildDrawingCache();
                                        Bitmap image3 = photo3.getDrawingCache();
                                        photo2.setImageBitmap(image3);

                                        photo4.buildDrawingCache();
                                        Bitmap image4 = photo4.getDrawingCache();
                                        photo3.setImageBitmap(image4);
                                        photo4.setImageResource(R.mipmap.add_photo);

                                        break;
                                    case 3:
                                        photo3.buildDrawingCache();
                                        Bitmap imagee2 = photo3.getDrawingCache();
                                        photo2.setImageBitmap(imagee2);

                                        photo3.setImageResource(R.mipmap.add_photo);
                                        photo4.setVisibility(View.GONE);
                                        break;
                                    case 2:
                                        photo2.setImageResource(R.mipmap.add_photo);
                                        photo3.setVisibility(View.GONE);

                                        break;
                                }


                                break;
                            // Slot 3 needs at least three photos, so only photo4, if filled, moves
                            // left.
                            case 3:
                                switch (number_photo){
                                    case 4:

                                        photo4.buildDrawingCache();
                                        Bitmap image4 = photo4.getDrawingCache();
                                        photo3.setImageBitmap(image4);
                                        photo4.setImageResource(R.mipmap.add_photo);

                                        break;
                                    case 3:
                                        photo3.setImageResource(R.mipmap.add_photo);
                                        photo4.setVisibility(View.GONE);

                                        break;
                                }


                                break;

                            // A filled slot 4 means all four are filled, so nothing shifts. photo4
                            // stays visible as the add target.
                            case 4:
                                photo4.setImageResource(R.mipmap.add_photo);

                                break;
                        }

                        dialog.dismiss();
                        // The count is lowered only after the views are shifted, because the inner
                        // switches select on the count before removal.
                        number_photo = number_photo - 1;

                    } else if (options[item].equals(getString(R.string.cancel))) {
                        dialog.dismiss();
                    }
                }
            });
            builder.show();
        } else {
            // An empty slot offers only import, camera and cancel. The chosen image lands in the
            // slot recorded under CURRENT_PHOTO.
            final CharSequence[] options = {getString(R.string.import_from_roll), getString(R.string.take_photo),
                    getString(R.string.cancel)};
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            builder.setTitle(getString(R.string.add_photo));
            builder.setItems(options, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int item) {
                    if (options[item].equals(getString(R.string.take_photo))) {
                        getImageFromCamera();
                    } else if (options[item].equals(getString(R.string.import_from_roll))) {
                        getImageFromGallery();
                    } else if (options[item].equals(getString(R.string.cancel))) {
                        dialog.dismiss();
                    }
                }
            });
            builder.show();
        }
    }

    /**
     * The camera opens only when camera, read-storage and write-storage are all granted. If any is
     * missing, all three are requested together and this call ends without opening the camera.
     */
    private void getImageFromCamera() {
        if (ActivityCompat.checkSelfPermission(this.getContext(), Manifest.permission.CAMERA) !=
                PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(this.getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) !=
                        PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(this.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                        PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_TAKE_PHOTO);
        } else {
            //we have permission
            openCameraIntent();
        }
    }

    /**
     * Continues only if some app handles image capture and a temp file could be created; otherwise
     * it returns silently. The FileProvider authority is the package name plus ".fileprovider",
     * and it must match the provider the app declares.
     */
    private void openCameraIntent() {
        Intent pictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if(pictureIntent.resolveActivity(mActivity.getPackageManager()) != null){
            //Create a file to store the image
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {

            }
            if (photoFile != null) {
                photoURI = FileProvider.getUriForFile(this.getContext(),this.getContext().getPackageName()+".fileprovider",photoFile);
                pictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                pictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                // The camera writes into photoURI and returns no URI, which is why
                // onActivityResult uses the photoURI and imageFilePath fields.
                startActivityForResult(pictureIntent, CAMERA_REQUEST);
            }
        }
    }

    /**
     * Creates an empty .jpg in the app's external Pictures directory, named "IMG_" plus a
     * timestamp to the second. createTempFile adds a unique part, so two captures in the same
     * second do not collide. The absolute path goes to imageFilePath for onActivityResult.
     */
    private File createImageFile() throws IOException {
        @SuppressLint("SimpleDateFormat") String timestamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        String imageFileName = "IMG_" + timestamp + "_";
        File storageDir = this.getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(imageFileName, ".jpg", storageDir);
        imageFilePath = image.getAbsolutePath();
        return image;
    }

    /**
     * Both storage permissions are required. The picker asks for any image type through
     * ACTION_GET_CONTENT inside a chooser.
     */
    private void getImageFromGallery() {
        if (ActivityCompat.checkSelfPermission(this.getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(this.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                        PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_ACCESS_GALLERY);
        } else {
            //we have permission
            Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
            galleryIntent.setType("image/*");
            startActivityForResult(Intent.createChooser(galleryIntent, "Choose a Picture"), GALLERY_REQUEST);
        }
    }

    /**
     * Each request is judged on grantResults[0]. On denial a toast explains the need, and one
     * second later the app's system settings page opens. On a grant nothing else happens here, so
     * the user taps the slot again to continue.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_TAKE_PHOTO:
                if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(getContext(),getContext().getString(R.string.camera_permission_mandatory), Toast.LENGTH_SHORT).show();
                    // The delay lets the toast appear before the settings screen covers the app.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                            intent.setData(uri);
                            getContext().startActivity(intent);
                        }
                    }, 1000);
                    return;
                }
                break;
            case MY_PERMISSIONS_REQUEST_ACCESS_GALLERY:
                if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    //permission is denied
                    Toast.makeText(getContext(),getContext().getString(R.string.gallery_permission_mandatory), Toast.LENGTH_SHORT).show();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                            intent.setData(uri);
                            getContext().startActivity(intent);
                        }
                    }, 1000);
                    return;
                }
                break;
            default:
                // Request codes that this fragment does not use are passed to the default
                // handling.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * Re-evaluates send after returning from the camera, the gallery or settings. It also covers
     * first display, when restored texts are already in place.
     */
    @Override
    public void onResume() {
        super.onResume();
        enableSubmitIfReady();
    }

    /**
     * Results other than RESULT_OK are ignored. Camera results use the photoURI and imageFilePath
     * fields set before capture. Gallery results use the returned URI or, when that is null, a
     * bitmap from the data extra, which is first inserted into the media store to obtain a URI.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            Uri resultUri = null;
            if (requestCode == CAMERA_REQUEST) {
                prepareAndProcessImage(photoURI, imageFilePath);
            } else if (requestCode == GALLERY_REQUEST) {
                if (data == null)
                    return;

                resultUri = data.getData();

                //sometimes the data includes a bitmap
                if (resultUri == null) {
                    Bundle extras = data.getExtras();
                    Bitmap bitmap = (Bitmap) extras.get("data");
                    resultUri = getImageUri(mActivity, bitmap);
                }

                if (resultUri == null) {
                    //we were not able to load the data from the camera/gallery
                    Toast.makeText(mActivity, getString(R.string.unable_to_continue), Toast.LENGTH_SHORT).show();
                    return;
                }

                prepareAndProcessImage(resultUri, null);
            }
        }
    }

    /**
     * Reads the slot number saved under CURRENT_PHOTO. A missing or non-numeric value falls back to slot
     * 1, because parseInt throws NumberFormatException on null as well.
     */
    private int getCurrentPhotoPosition() {
        SharedPreferences preferences = mActivity.getSharedPreferences(Constant.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        String positionString = preferences.getString(Constant.CURRENT_PHOTO, null);
        int position = 1; //let's see this as the default value
        try {
            position = Integer.parseInt(positionString);
        } catch (NumberFormatException ignored) {
        }

        return position;
    }

    /**
     * Reveals the view after the slot being filled, but only when that slot is new, meaning beyond
     * number_photo. It runs before number_photo is raised, so filling slot 2 with one photo, for
     * example, shows photo3. Slot 4 has no following view and so no case.
     */
    private void setAddPhotoPlaceholderVisibility() {
        int photoPositionCurrentlyCaptured = getCurrentPhotoPosition();
        //set the next add photo params visible
        switch (photoPositionCurrentlyCaptured) {
            case 1:
                if (photoPositionCurrentlyCaptured > number_photo) {
                    photo2.setVisibility(View.VISIBLE);
                }
                break;
            case 2:
                if (photoPositionCurrentlyCaptured > number_photo) {
                    photo3.setVisibility(View.VISIBLE);
                }
                break;
            case 3:
                if (photoPositionCurrentlyCaptured > number_photo) {
                    photo4.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    /**
     * Maps the slot number to its view. Any value other than 2, 3 or 4 yields photo1, matching the
     * fallback of getCurrentPhotoPosition.
     */
    private ImageView retrieveCurrentImageView() {
        int photoPositionCurrentlyCaptured = getCurrentPhotoPosition();
        ImageView currentImageView = photo1;

        switch (photoPositionCurrentlyCaptured) {
            case 2:
                currentImageView = photo2;
                break;
            case 3:
                currentImageView = photo3;
                break;
            case 4:
                currentImageView = photo4;
                break;
        }

        return currentImageView;
    }

    /**
     * Hands the source URI, the camera file path (null for gallery picks) and the target view to
     * ProcessImage. The target view is fixed now, while the listener reads the slot number again
     * when processing completes.
     */
    private void prepareAndProcessImage(Uri resultUri, String pathPhotoURI) {
        new ProcessImage(resultUri, pathPhotoURI, retrieveCurrentImageView(), new OnProcessImageCompletedListener() {
            @Override
            public void OnProcessImageSuccess(Bitmap bitmap, String base64Image, ImageView imageView) {
                // This must run before number_photo is raised at the end of this callback, because
                // it compares the slot with the old count.
                setAddPhotoPlaceholderVisibility();

                SharedPreferences sharedPreferences = mActivity.getSharedPreferences(Constant.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
                int photoPositionCurrentlyCaptured = getCurrentPhotoPosition();

                // The processed bitmap goes into the media store, and Picasso loads it from there
                // into the view that was passed through ProcessImage.
                Uri resultUri = getImageUri(mActivity, bitmap);
                Picasso.get().load(resultUri).into(imageView);

                // Replace-or-insert at index slot - 1. With two entries and slot 2, entry 1 is
                // removed and the new image takes its place. With one entry and slot 2, the size
                // check fails and the image is added at index 1.
                if (base64Picture.size() >= photoPositionCurrentlyCaptured) {
                    base64Picture.remove(photoPositionCurrentlyCaptured - 1);
                }
                base64Picture.add(photoPositionCurrentlyCaptured - 1, base64Image);

                SharedPreferences.Editor editor = sharedPreferences.edit();
                // Only the key for the captured slot is rewritten, so the other slots keep their
                // stored values.
                switch (photoPositionCurrentlyCaptured) {
                    case 4:
                        editor.putString(Constant.BASE64_4, base64Picture.get(3));
                        editor.commit();
                        break;
                    case 3:
                        editor.putString(Constant.BASE64_3, base64Picture.get(2));
                        editor.commit();
                        break;
                    case 2:
                        editor.putString(Constant.BASE64_2, base64Picture.get(1));
                        editor.commit();
                        break;
                    case 1:
                        editor.putString(Constant.BASE64_1, base64Picture.get(0));
                        editor.commit();
                        break;
                }

                // The copy goes into the app-private "imageDir" directory under the current time
                // in milliseconds. Its file URI is recorded before the bitmap is written further
                // down.
                ContextWrapper cw = new ContextWrapper(mActivity);

                File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);
                File mypath = new File(directory, String.valueOf(System.currentTimeMillis()) + ".jpg");

                // The same replace-or-insert rule as for base64Picture, so both lists stay aligned
                // by slot.
                if (outputFileString.size() >= photoPositionCurrentlyCaptured) {
                    outputFileString.remove(photoPositionCurrentlyCaptured - 1);
                }
                outputFileString.add(photoPositionCurrentlyCaptured - 1, Uri.fromFile(mypath).toString());

                switch (photoPositionCurrentlyCaptured) {
                    case 4:
                        editor.putString(Constant.FILE_4, outputFileString.get(3));
                        editor.commit();
                        break;
                    case 3:
                        editor.putString(Constant.FILE_3, outputFileString.get(2));
                        editor.commit();
                        break;
                    case 2:
                        editor.putString(Constant.FILE_2, outputFileString.get(1));
                        editor.commit();
                        break;
                    case 1:
                        editor.putString(Constant.FILE_1, outputFileString.get(0));
                        editor.commit();
                        break;
                }

                // After the slot is stored, CURRENT_PHOTO is reset to 1, so a later read without a
                // fresh tap resolves to slot 1.
                editor.putString(Constant.CURRENT_PHOTO, Integer.toString(1));
                editor.commit();

                //we have completed most important part. Now we save images
                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(mypath);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                try {
                    // The bitmap is written in PNG format, for which the quality argument is
                    // ignored. Errors while writing or closing are dropped silently.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 50, fos);
                    fos.flush();
                    fos.close();
                } catch (Exception e) {
                }

                // A new slot raises the count, while replacing an existing slot leaves it
                // unchanged.
                if (photoPositionCurrentlyCaptured > number_photo) {
                    number_photo = number_photo + 1;
                }
            }

            @Override
            public void OnProcessImageError() {
                Toast.makeText(mActivity, getString(R.string.unable_to_continue), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Inserts the bitmap into the shared media store titled "Title" and parses the returned
     * location string into a Uri. Both the gallery fallback and the success callback use it to get
     * a loadable URI from a bitmap.
     */
    public Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 50, bytes);
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }

    /**
     * Stores the host as ReportActivity. The cast throws for any other host, so this fragment
     * works only inside ReportActivity, and mActivity is set before onCreateView uses it.
     */
    @Override
    public void onAttach( Activity activity ) {
        super.onAttach(activity);
        if (activity instanceof Activity){
            mActivity =(ReportActivity) activity;
        }
    }

    /**
     * Replaces progressDialog with a new modal dialog that cannot be cancelled, titled only when
     * sending. With a single field, dismissDialog closes only the most recently created dialog.
     */
    private void createProgressDialog(boolean hasTitle) {
        progressDialog = new ProgressDialog(mActivity);
        if(hasTitle){
            progressDialog.setTitle(getString(R.string.send_in_progress));
        }
        progressDialog.setMessage(getString(R.string.wait));
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Closes the current progress dialog when one has been created. Both tasks call it at the
     * start of onPostExecute.
     */
    private void dismissDialog(){
        if(progressDialog != null){
            progressDialog.dismiss();
        }
    }

    /**
     * Posts the report in the background. onPreExecute copies the token and the view values into
     * fields on the UI thread, doInBackground builds ReportMetaData and calls the create-report
     * service, and onPostExecute shows the outcome and saves locally on success.
     */
    private class HttpSendReport extends AsyncTask2<Void, Void, ReportResponse> {
        String AccessToken;
        String addressParam;
        String descriptionParam;
        int categoryParam;
        String subjectParam;

        Boolean swIsCheckParam;

        @Override
        protected void onPreExecute() {
            createProgressDialog(true);

            // When the stored token is missing or empty, AccessToken stays null and is sent that
            // way.
            String accessToken = readFromSharedPreferencesByKey(Constant.CURRENT_USER_ACCESS_TOKEN);
            if (StringUtils.hasLength(accessToken)) {
                AccessToken = accessToken;
            }

            addressParam = address;
            descriptionParam = description.getText().toString();
            categoryParam = categoryID;
            subjectParam = object.getText().toString();
            swIsCheckParam = sw.isChecked();
        }

        @Override
        protected ReportResponse doInBackground(Void arg0) {
            try {
                String url = mActivity.getString(R.string.base_url) + Constant.URL_CREATE_REPORT_SERVICE;

                ReportMetaData reportMetaData = new ReportMetaData();
                // Privacy acceptance is always sent as 1, and saveData stores the same value.
                reportMetaData.setAcceptPrivacy(1);
                reportMetaData.setAccessToken(AccessToken);
                reportMetaData.setAddress(addressParam);
                reportMetaData.setDate(df.format(today));
                reportMetaData.setDescription(descriptionParam);
                // Category id 0 is the fallback "other" entry, so no category is set for it.
                if (categoryParam != 0) {
                    reportMetaData.setCategoryId(categoryParam);
                }
                reportMetaData.setGeoformat("WGS84_Decimal");
                reportMetaData.setLatitude(latit);
                reportMetaData.setLongitude(longit);
                // Pictures are attached only when at least one slot is filled, in slot order.
                if (!base64Picture.isEmpty()) {
                    reportMetaData.setPictures(base64Picture);
                }
                // A checked switch sends showAuthorInfo 0 and an unchecked one sends 1, the
                // inverse of reading the showInfo extra in onCreateView.
                if (swIsCheckParam) {
                    reportMetaData.setShowAuthorInfo(0);
                } else {
                    reportMetaData.setShowAuthorInfo(1);
                }
                reportMetaData.setSubject(subjectParam);

                HttpHeaders headers = ApiSpringFramework.GetHeaders(mActivity);

                HttpEntity<ReportMetaData> request = new HttpEntity<>(reportMetaData, headers);

                //A little bit of configuration :)
                objectMapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
                objectMapper.setVisibilityChecker(VisibilityChecker.Std.defaultInstance()
                        .withFieldVisibility(JsonAutoDetect.Visibility.ANY));

                RestTemplate restTemplate = ApiSpringFramework.GetRestTemplate();

                //send the data to backend service...
                //1. Create HTTP Entity
                HttpEntity<ReportMetaData> requestEntity = new HttpEntity<>(reportMetaData, headers);
                ResponseEntity<Object> response = null;
                try {
                    // The body arrives as a generic Object, is written to JSON and read back as
                    // ReportResponse, so the configured mapper performs the conversion. Either
                    // status branch parses the body the same way.
                    response = restTemplate.exchange(url, HttpMethod.POST, requestEntity, Object.class);

                    String strResponse = objectMapper.writeValueAsString(response.getBody());

                    if (RestUtil.isError(response.getStatusCode())) {
                        return objectMapper.readValue(strResponse, ReportResponse.class);
                    } else {
                        ReportResponse reportResponse = objectMapper.readValue(strResponse, ReportResponse.class);
                        return reportResponse;
                    }
                } catch (RestClientException e) {
                    // A RestClientException yields null, which onPostExecute reports as not sent.
                    e.printStackTrace();
                    return null;
                }
            } catch (Exception e) {
                // Other exceptions, such as mapping failures, are logged and also end in null.
                if (e instanceof MyCustomException) {
                    Log.d("ERR", e.getMessage());
                } else {
                    Log.d("ERR", "An error occurred while trying to parse Login Response JSON object");
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(ReportResponse result) {
            dismissDialog();
            if (result != null) {
                saveData(result.getReportID());
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                builder.setMessage(getString(R.string.report_send_succesfully))
                        .setTitle(getString(R.string.app_name));

                builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        mActivity.finish();
                        MainActivity.mactivity.finish();
                        Intent intent = new Intent(mActivity, MainActivity.class);
                        startActivity(intent);
                    }
                });
                builder.create().show();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                builder.setMessage(getString(R.string.report_not_send))
                        .setTitle(getString(R.string.app_name));

                builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        // On failure too the activity is finished and MainActivity is started,
                        // once the user has read the dialog.
                        mActivity.finish();
                        Intent intent = new Intent(mActivity, MainActivity.class);
                        startActivity(intent);
                    }
                });
                builder.create().show();
            }

        }
    }

    /**
     * Inserts one Report row holding the form values, the coordinates and address, and creation,
     * update and view times in Unix seconds. It then writes one Pictures row per saved image URI.
     * For example, two photos give two rows for the id, and no photos give one row with an empty
     * URL.
     */
    public void saveData(int reportId) {
        SharedPreferences sharedPref = mActivity.getSharedPreferences(Constant.SHARED_PREFERENCES_NAME,
                Context.MODE_PRIVATE);
        // A missing profile yields null here, which fromJSON turns into a null result.
        String profileAsString = sharedPref.getString(Constant.CURRENT_USER_PROFILE, null);
        // fromJSON returns null when the profile is missing or unparseable; the author is then
        // stored empty, as MyReports lists it without a profile.
        LoginResponse currentUserProfile = fromJSON(new TypeReference<LoginResponse>(){}, profileAsString);

        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        ContentValues valuesReport = new ContentValues();
        valuesReport.put("ReportId", reportId);

        // isSend is set by the send listener before the post, so reports saved through
        // HttpSendReport store 1.
        if (isSend) {
            valuesReport.put("isSend", 1);
        } else {
            valuesReport.put("isSend", 0);
        }
        valuesReport.put("Title", object.getText().toString());
        valuesReport.put("Description", description.getText().toString());

        valuesReport.put("AuthorUsername", currentUserProfile != null ? currentUserProfile.getUserName() : "");
        // This mirrors HttpSendReport: a checked switch stores 0 and an unchecked one 1.
        if (sw.isChecked()) {
            valuesReport.put("ShowAuthorInfo", 0);
        } else {
            valuesReport.put("ShowAuthorInfo", 1);
        }
        valuesReport.put("Latitude", latit);
        valuesReport.put("Longitude", longit);
        valuesReport.put("Address", address);
        // Milliseconds are divided by 1000, giving seconds, and cast to int.
        valuesReport.put("CreationDate", (int) (System.currentTimeMillis() / 1000));
        valuesReport.put("AcceptPrivacy", 1);
        valuesReport.put("Geoformat", "WGS84_Decimal");


        // The pending state columns are written only for a positive server id.
        if (reportId > 0) {
            valuesReport.put("CurrentState", "Pending");
            valuesReport.put("CurrentStateLabel", "In Approvazione");
        }

        valuesReport.put("LastUpdateDate", (int) (System.currentTimeMillis() / 1000));
        valuesReport.put("LastViewDate", (int) (System.currentTimeMillis() / 1000));


        db.insert("Report", null, valuesReport);

        // Rows follow slot order. The final branch covers four entries and writes indices 0 to 3.
        if (outputFileString.size() == 0) {
            ContentValues valuesPhotosReport = new ContentValues();
            valuesPhotosReport.put("ReportId", reportId);
            valuesPhotosReport.put("imageSourceUrl", "");
            db.insert("Pictures", null, valuesPhotosReport);
        } else if (outputFileString.size() == 1) {
            ContentValues valuesPhotosReport = new ContentValues();
            valuesPhotosReport.put("ReportId", reportId);
            valuesPhotosReport.put("imageSourceUrl", outputFileString.get(0));
            db.insert("Pictures", null, valuesPhotosReport);

        } else if (outputFileString.size() == 2) {
            ContentValues valuesPhotosReport = new ContentValues();
            valuesPhotosReport.put("ReportId", reportId);
            valuesPhotosReport.put("imageSourceUrl", outputFileString.get(0));
            db.insert("Pictures", null, valuesPhotosReport);

            valuesPhotosReport = new ContentValues();
            valuesPhotosReport.put("ReportId", reportId);
            valuesPhotosReport.put("imageSourceUrl", outputFileString.get(1));
            db.insert("Pictures", null, valuesPhotosReport);

        } else if (outputFileString.size() == 3) {
            ContentValues valuesPhotosReport = new ContentValues();
            valuesPhotosReport.put("ReportId", reportId);
            valuesPhotosReport.put("imageSourceUrl", outputFileString.get(0));
            db.insert("Pictures", null, valuesPhotosReport);

            valuesPhotosReport = new ContentValues();
            valuesPhotosReport.put("ReportId", reportId);
            valuesPhotosReport.put("imageSourceUrl", outputFileString.get(1));
            db.insert("Pictures", null, valuesPhotosReport);

            valuesPhotosReport = new ContentValues();
            valuesPhotosReport.put("ReportId", reportId);
            valuesPhotosReport.put("imageSourceUrl", outputFileString.get(2));
            db.insert("Pictures", null, valuesPhotosReport);
        } else {
            ContentValues valuesPhotosReport = new ContentValues();
            valuesPhotosReport.put("ReportId", reportId);
            valuesPhotosReport.put("imageSourceUrl", outputFileString.get(0));
            db.insert("Pictures", null, valuesPhotosReport);

            valuesPhotosReport = new ContentValues();
            valuesPhotosReport.put("ReportId", reportId);
            valuesPhotosReport.put("imageSourceUrl", outputFileString.get(1));
            db.insert("Pictures", null, valuesPhotosReport);

            valuesPhotosReport = new ContentValues();
            valuesPhotosReport.put("ReportId", reportId);
            valuesPhotosReport.put("imageSourceUrl", outputFileString.get(2));
            db.insert("Pictures", null, valuesPhotosReport);

            valuesPhotosReport = new ContentValues();
            valuesPhotosReport.put("ReportId", reportId);
            valuesPhotosReport.put("imageSourceUrl", outputFileString.get(3));
            db.insert("Pictures", null, valuesPhotosReport);
        }
    }

    /**
     * Spinner item that pairs a category id with its display name. toString returns the name,
     * which ArrayAdapter shows in the spinner.
     */
    private class CategoryWithId {
        public int id;
        public String name;

        public CategoryWithId(int id, String name) {
            this.name = name;
            this.id = id;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * Fetches the categories of the organization serving the given coordinates and fills the
     * spinner. Any failure, or an answer without categories, falls back to the single "other"
     * entry with id 0.
     */
    private class HttpFindOrganizationRequestTask extends AsyncTask2<Void, Void, OrganizationResponse> {
        /**
         * The coordinates are captured when the task is constructed, from the values onCreate
         * read.
         */
        String latitude;
        String longitude;

        private HttpFindOrganizationRequestTask(String latitude, String longitude) {
            this.latitude = latitude;
            this.longitude = longitude;
        }

        @Override
        protected void onPreExecute() {
            // The untitled dialog blocks input while categories load, until onPostExecute
            // dismisses it.
            createProgressDialog(false);
        }

        @Override
        protected OrganizationResponse doInBackground(Void voids) {
            try {
                // The coordinates are appended as query parameters exactly as stored, for example
                // "?latitude=45.1&longitude=9.2".
                String params = "?latitude=" + latitude + "&longitude=" + longitude;
                String url = getString(R.string.base_url) + Constant.URL_FIND_ORGANIZATION_SERVICE + params;
                RestTemplate restTemplate = ApiSpringFramework.GetRestTemplate();

                //send the data to backend service...
                //1. Create HTTP Entity
                HttpEntity<List<Category>> requestEntity = new HttpEntity<>(null, ApiSpringFramework.GetHeaders(mActivity));
                ResponseEntity<OrganizationResponse> response = null;
                try {
                    response = restTemplate.exchange(url, HttpMethod.GET, requestEntity, OrganizationResponse.class);
                    OrganizationResponse organizationResponse = response.getBody();

                    // A body without categories becomes a response that carries only the code.
                    // onPostExecute treats that like a failure and falls back to "other".
                    // Otherwise the categories are serialized and read back as List<Category>.
                    if (organizationResponse.categories == null) {
                        OrganizationResponse errorCode = new OrganizationResponse();
                        errorCode.setCode(organizationResponse.getCode());
                        return errorCode;
                    } else {
                        String strResponse = objectMapper.writeValueAsString(organizationResponse.categories);
                        if (RestUtil.isError(response.getStatusCode())) {
                            return objectMapper.readValue(strResponse, OrganizationResponse.class);
                        } else {
                            OrganizationResponse organizationResponse1 = new OrganizationResponse();
                            List<Category> categories = objectMapper.readValue(strResponse, new TypeReference<List<Category>>() {
                            });
                            organizationResponse1.setCategories(categories);
                            return organizationResponse1;
                        }
                    }
                } catch (RestClientException e) {
                    // The "other" entry is set by onPostExecute on the UI thread, for the null
                    // returned here.
                    e.printStackTrace();
                    return null;
                }
            } catch (Exception e) {
                // Other exceptions, including mapping failures, are logged and end in null, which
                // also leads to the "other" fallback.
                Log.e("reports", e.getMessage(), e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(final OrganizationResponse organizationResponse) {
            dismissDialog();
            // Success needs a non-empty category list. One CategoryWithId is built per category in
            // server order, and categoryID is set to the first id, the item the spinner shows
            // first.
            if (organizationResponse != null && organizationResponse.getCategories() != null
                    && !organizationResponse.getCategories().isEmpty()) {
                Map<Integer, String> categories = new HashMap<Integer, String>();
                List<CategoryWithId> spinnerArray = new ArrayList<CategoryWithId>();
                for (Category category : organizationResponse.getCategories()) {
                    spinnerArray.add(new CategoryWithId(category.getCategoryId(), category.getCategoryName()));
                    categories.put(category.getCategoryId(), category.getCategoryName());
                }

                ArrayAdapter<CategoryWithId> adapter =  new ArrayAdapter<CategoryWithId>(mActivity, android.R.layout.simple_spinner_item, spinnerArray);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                categoriesSpinner.setAdapter(adapter);

                categoryID = organizationResponse.getCategories().get(0).getCategoryId();
            } else {
                emptyCategory();
            }
            // The category is there now; subject and description may be too (restored or typed).
            enableSubmitIfReady();
        }
    }

    /**
     * Fallback list holding a single "other" entry with id 0. It makes the spinner non-empty so
     * send can be enabled, and HttpSendReport then omits the category.
     */
    private void emptyCategory() {
        List<CategoryWithId> spinnerArray = new ArrayList<CategoryWithId>();
        spinnerArray.add(new CategoryWithId(0, getString(R.string.other)));
        ArrayAdapter<CategoryWithId> adapter =  new ArrayAdapter<CategoryWithId>(mActivity, android.R.layout.simple_spinner_item, spinnerArray);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        categoriesSpinner.setAdapter(adapter);
        categoryID = 0;
    }
}
