/*
 * Runs a feedback flow in three stages by toggling layouts: a category list, a form of up to five
 * option check boxes, and a full-screen text input, with a success panel at the end. Clicking a
 * category row sets category and fills the form through showOptions, and check box clicks keep
 * selectedCount in step. confirmContact copies the typed text back to the form as a hint. On
 * submit, buildFeedback packs the category, text and checked labels into a one-element JSON array,
 * which sendFeedback posts asynchronously with the contact field. finish() is routed to
 * handleBack, so each call steps back one stage before the activity actually closes.
 */
package com.fennotix.ui.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import emoji.input.freekeyboard.R;

import java.util.List;
import java.util.Map;
import java.util.Vector;

import net.selvarel.ConfigFactory;
import net.selvarel.ImeServiceApi;
import net.selvarel.Attachment;
import net.selvarel.ResultCode;
import net.selvarel.ApiRequest;
import net.selvarel.ApiResponse;
import net.selvarel.StatUtil;
import net.selvarel.BaseActivity;
import net.selvarel.SoftInputUtil;
import net.selvarel.StringUtils2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FeedbackActivity extends BaseActivity {

    static final Logger LOG = LoggerFactory.getLogger("FeedbackActivity");

    private CheckBox checkBoxOne;
    private CheckBox checkBoxTwo;
    private CheckBox checkBoxThree;
    private CheckBox checkBoxFour;
    private CheckBox checkBoxFive;

    private TextView typeText;
    private TextView inputHintText;

    private EditText contentEdit;
    private EditText contactEdit;

    private Button submitButton;
    private Button confirmButton;

    private ProgressBar progressBar;

    private RelativeLayout typeLayout;
    private RelativeLayout optionFourLayout;
    private RelativeLayout optionFiveLayout;
    private RelativeLayout formLayout;
    private RelativeLayout inputLayout;
    private RelativeLayout authorityLayout;
    private RelativeLayout lockScreenLayout;
    private RelativeLayout languageLayout;
    private RelativeLayout voiceLayout;
    private RelativeLayout themeLayout;
    private RelativeLayout successLayout;

    private String category;

    /**
     * Counts checked boxes whose label is not "Other". It changes only in updateCheckBox and is
     * zeroed in resetForm; the submit handler reads it to decide whether anything was chosen.
     */
    private int selectedCount = 0;
    /**
     * Set in confirmContact from whether contentEdit's text is empty; contactEdit's text plays no
     * part. The submit handler uses it to require a description when no counted option is checked.
     */
    private boolean contactEmpty = true;

    /**
     * Written by buildFeedback and read by sendFeedback, so buildFeedback must run first on each
     * submit.
     */
    private JSONArray feedbackArray;

    /**
     * Builds one JSON object holding "genera" (the category), "content" (the description) and keys
     * "01" to "05" only for checked boxes, each mapped to its label. For example, with the theme
     * category and boxes two and five checked, the keys are genera, content, 02 "More stickers"
     * and 05 "Other".
     */
    private void buildFeedback() {
        JSONObject params;
        // A new array on each call means an earlier attempt's object is never sent again.
        feedbackArray = new JSONArray();
        params = new JSONObject();
        try {
            params.put("genera", category);
            params.put("content", contentEdit.getText().toString());
            if (checkBoxOne.isChecked()) {
                params.put("01", checkBoxOne.getText().toString());
            }
            if (checkBoxTwo.isChecked()) {
                params.put("02", checkBoxTwo.getText().toString());
            }
            if (checkBoxThree.isChecked()) {
                params.put("03", checkBoxThree.getText().toString());
            }
            if (checkBoxFour.isChecked()) {
                params.put("04", checkBoxFour.getText().toString());
            }
            if (checkBoxFive.isChecked()) {
                params.put("05", checkBoxFive.getText().toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Also runs after a JSONException, so a partly filled object is still appended.
        feedbackArray.put(params);
    }

    /**
     * Posts the prepared array, the contact text and the given attachments, and returns before the
     * reply arrives. The callback then updates the UI, and the progress bar shown by the submit
     * handler is hidden on every path.
     */
    private void sendFeedback(Vector<Attachment> attachments) {
        ApiRequest apiRequest = new ApiRequest();
        apiRequest.setClientInfo(ConfigFactory.buildClientInfo());
        apiRequest.setFeedbackData(feedbackArray.toString());
        LOG.debug(feedbackArray.toString());
        apiRequest.setContact(contactEdit.getText().toString());
        apiRequest.setAttachments(attachments);
        ImeServiceApi.getInstance().loadAsync(apiRequest, new ImeServiceApi.ResponseCallback<ApiResponse>() {

            @Override
            public void onError(int code, String message, Map<String, List<String>> headers, Throwable e) {
                StatUtil.reportSettingFeedbackFail();
                Toast.makeText(FeedbackActivity.this, "Message sent failed!", Toast.LENGTH_SHORT).show();
                progressBar.setVisibility(View.GONE);
                LOG.error("feedback error:" + message);
            }

            @Override
            public void onSuccess(ApiResponse apiResponse, Map<String, List<String>> headers) {
                // A reply counts as success only when hasType matches ResultCode.SUCCESS. Any
                // other reply is treated like a transport error, except that its error message is
                // logged as a warning.
                if (ConfigFactory.hasType(apiResponse, ResultCode.SUCCESS)) {
                    StatUtil.reportSettingFeedbackSucceed();
                    // Swapping the form for the success panel also makes the next handleBack close
                    // the activity.
                    formLayout.setVisibility(View.GONE);
                    successLayout.setVisibility(View.VISIBLE);
                } else {
                    StatUtil.reportSettingFeedbackFail();
                    Toast.makeText(FeedbackActivity.this, "Message sent failed!", Toast.LENGTH_SHORT).show();
                    LOG.warn("feedback fail:" + apiResponse.getError().getMessage());
                }
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Needs at least three labels, because options[0] to options[2] are read unconditionally and a
     * shorter array throws ArrayIndexOutOfBoundsException. category must already be set, since it
     * becomes the form title.
     */
    private void showOptions(String... options) {
        typeLayout.setVisibility(View.GONE);
        formLayout.setVisibility(View.VISIBLE);
        // Rows four and five are hidden first, then shown only if a label exists for them. This
        // keeps a shorter list from showing rows left over from a longer one; for example, the
        // four-label language list leaves row five hidden.
        optionFourLayout.setVisibility(View.GONE);
        optionFiveLayout.setVisibility(View.GONE);
        typeText.setText(category);
        checkBoxOne.setText(options[0]);
        checkBoxTwo.setText(options[1]);
        checkBoxThree.setText(options[2]);
        if (options.length > 3) {
            optionFourLayout.setVisibility(View.VISIBLE);
            checkBoxFour.setText(options[3]);
        }
        if (options.length > 4) {
            optionFiveLayout.setVisibility(View.VISIBLE);
            checkBoxFive.setText(options[4]);
        }
    }

    /**
     * Binds every view and attaches all listeners. setContentView must already have run, or each
     * findViewById returns null.
     */
    private void initViews() {
        progressBar = (ProgressBar) findViewById(R.id.jl);
        contentEdit = (EditText) findViewById(R.id.id);
        contentEdit.setHintTextColor(getResources().getColor(R.color.gi));
        String language = getResources().getConfiguration().locale.getLanguage();
        typeText = (TextView) findViewById(R.id.hn);
        typeText.setText(getString(R.string.g0));
        View back = findViewById(R.id.hl);
        inputLayout = (RelativeLayout) findViewById(R.id.ib);
        typeLayout = (RelativeLayout) findViewById(R.id.ug);
        formLayout = (RelativeLayout) findViewById(R.id.j1);
        successLayout = (RelativeLayout) findViewById(R.id.jm);
        submitButton = (Button) findViewById(R.id.jk);
        inputHintText = (TextView) findViewById(R.id.je);
        contactEdit = (EditText) findViewById(R.id.ji);
        confirmButton = (Button) findViewById(R.id.ie);
        checkBoxOne = (CheckBox) findViewById(R.id.j4);
        checkBoxTwo = (CheckBox) findViewById(R.id.j6);
        checkBoxThree = (CheckBox) findViewById(R.id.j8);

        authorityLayout = (RelativeLayout) findViewById(R.id.ig);
        lockScreenLayout = (RelativeLayout) findViewById(R.id.ik);
        languageLayout = (RelativeLayout) findViewById(R.id.ip);
        voiceLayout = (RelativeLayout) findViewById(R.id.it);
        themeLayout = (RelativeLayout) findViewById(R.id.ix);

        optionFourLayout = (RelativeLayout) findViewById(R.id.j9);
        optionFiveLayout = (RelativeLayout) findViewById(R.id.ja);
        checkBoxFour = (CheckBox) findViewById(R.id.j_);
        checkBoxFive = (CheckBox) findViewById(R.id.jb);

        // For a locale language code ending in "ar", both edit fields are aligned to the right and
        // top.
        if (language.endsWith("ar")) {
            contentEdit.setGravity(Gravity.RIGHT | Gravity.TOP);
            contactEdit.setGravity(Gravity.RIGHT | Gravity.TOP);
        }
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBack();
            }
        });
        // By the time onClick runs, the CheckBox has already toggled, so isChecked() gives the new
        // state that updateCheckBox counts.
        checkBoxOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateCheckBox(checkBoxOne.isChecked(), checkBoxOne);
            }
        });
        checkBoxTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateCheckBox(checkBoxTwo.isChecked(), checkBoxTwo);
            }
        });
        checkBoxThree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateCheckBox(checkBoxThree.isChecked(), checkBoxThree);
            }
        });
        checkBoxFour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateCheckBox(checkBoxFour.isChecked(), checkBoxFour);
            }
        });
        checkBoxFive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateCheckBox(checkBoxFive.isChecked(), checkBoxFive);
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When no counted option is checked and no description was confirmed, the input
                // screen opens with a toast. Otherwise the contact must pass isValidContact. Only
                // then is the feedback built and sent, with an empty attachment list.
                if (selectedCount == 0 && contactEmpty) {
                    contentEdit.requestFocus();
                    Toast.makeText(FeedbackActivity.this, getString(R.string.f3), Toast.LENGTH_SHORT).show();
                    formLayout.setVisibility(View.GONE);
                    inputLayout.setVisibility(View.VISIBLE);
                } else if (!StringUtils2.isValidContact(contactEdit.getText().toString())) {
                    contactEdit.requestFocus();
                    Toast.makeText(FeedbackActivity.this, getString(R.string.gx), Toast.LENGTH_SHORT).show();
                } else {
                    // Must come before sendFeedback, which reads the feedbackArray that this call
                    // builds.
                    buildFeedback();
                    Vector<Attachment> attachments = new Vector<>();
                    sendFeedback(attachments);
                    progressBar.setVisibility(View.VISIBLE);
                    SoftInputUtil.hideSoftInput();
                }
            }
        });
        // Tapping the description hint opens the full-screen input with focus on contentEdit.
        inputHintText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                formLayout.setVisibility(View.GONE);
                inputLayout.setVisibility(View.VISIBLE);
                contentEdit.requestFocus();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmContact();
            }
        });
        // Each category row sets category from a string resource before calling showOptions, which
        // shows that value as the form title. Each row passes three to five labels, and each list
        // ends with "Other".
        authorityLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                category = getString(R.string.nv);
                showOptions("Collect my personal data", "Need too much authority", "Other");
            }
        });
        lockScreenLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                category = getString(R.string.n6);
                showOptions("Lock-screen disturbance", "Fast-charge disturbance", "Other");
            }
        });
        languageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                category = getString(R.string.nf);
                showOptions("I need more languages", "Auto-correction or auto-prediction fail", "Wrong keyboard layout", "Other");
            }
        });
        voiceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                category = getString(R.string.nl);
                showOptions("Swype", "Voice-iuput", "Other");
            }
        });
        themeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                category = getString(R.string.nk);
                showOptions("More themes", "More stickers", "More customized stickers", "Need better keyboard looking", "Other");
            }
        });
    }

    /**
     * Clears every check box, restores the unchecked drawable, zeroes selectedCount, empties both
     * fields, and restores the default title and "Not Set" hint. Clearing the boxes here keeps
     * hidden rows four and five from adding stale keys in buildFeedback.
     */
    private void resetForm() {
        checkBoxOne.setChecked(false);
        checkBoxTwo.setChecked(false);
        checkBoxThree.setChecked(false);
        checkBoxFour.setChecked(false);
        checkBoxFive.setChecked(false);
        checkBoxOne.setButtonDrawable(R.drawable.adh);
        checkBoxTwo.setButtonDrawable(R.drawable.adh);
        checkBoxThree.setButtonDrawable(R.drawable.adh);
        checkBoxFour.setButtonDrawable(R.drawable.adh);
        checkBoxFive.setButtonDrawable(R.drawable.adh);
        selectedCount = 0;
        contentEdit.setText("");
        contactEdit.setText("");
        typeText.setText(getString(R.string.g0));
        inputHintText.setHint("Not Set");
        contactEmpty = true;
        SoftInputUtil.hideSoftInput();
    }

    /**
     * Leaves the input screen for the form. The hint shows the typed description, or "Not Set"
     * when the text is empty, and contactEmpty follows the same test.
     */
    public void confirmContact() {
        inputLayout.setVisibility(View.GONE);
        typeLayout.setVisibility(View.GONE);
        formLayout.setVisibility(View.VISIBLE);
        if (contentEdit.getText().toString().length() == 0) {
            inputHintText.setHint("Not Set");
            contactEmpty = true;
        } else {
            inputHintText.setHint(contentEdit.getText().toString());
            contactEmpty = false;
        }
        SoftInputUtil.hideSoftInput();
    }

    @Override
    public void finish() {
        handleBack();
    }

    /**
     * Steps back one stage. From the input screen it keeps the text and returns to the form; from
     * the form it returns to the category list and clears everything through resetForm. Otherwise
     * it closes only if the category list or the success panel is visible; for example, after a
     * successful send, one back press closes the activity.
     */
    public void handleBack() {
        if (inputLayout.getVisibility() == View.VISIBLE) {
            confirmContact();
        } else if (formLayout.getVisibility() == View.VISIBLE) {
            formLayout.setVisibility(View.GONE);
            inputLayout.setVisibility(View.GONE);
            typeLayout.setVisibility(View.VISIBLE);
            resetForm();
        } else {
            if (typeLayout.getVisibility() == View.VISIBLE) {
                super.finish();
            }
            if (successLayout.getVisibility() == View.VISIBLE) {
                super.finish();
            }
        }
    }

    /**
     * Swaps the check box drawable for the checked or unchecked one and adjusts selectedCount. For
     * example, checking "More themes" and then "Other" gives a count of 1, and unchecking "More
     * themes" brings it back to 0.
     */
    public void updateCheckBox(boolean isChecked, CheckBox checkBox) {
        // "Other" alone does not count as a selected option
        if (isChecked) {
            checkBox.setButtonDrawable(R.drawable.adi);
            if (!checkBox.getText().toString().equals("Other")) {
                selectedCount++;
            }
        } else {
            checkBox.setButtonDrawable(R.drawable.adh);
            if (!checkBox.getText().toString().equals("Other")) {
                selectedCount--;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a8);
        onVisibilityChanged(false);
        initViews();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
