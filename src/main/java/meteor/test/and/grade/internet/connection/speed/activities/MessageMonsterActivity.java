/*
 * Collects written feedback or a star rating and hands it to a mail app through a mailto intent.
 * onCreate picks rating mode when the intent carries RATING_VALUE (stars shown, options hidden) or
 * feedback mode otherwise (options shown, with idea preselected on request). It wires the send
 * button, the keyboard Done action and button focus to sendMessage. sendMessage checks the text,
 * builds the subject and body for the mode, and uses the sending flag to block a second send until
 * onPostResume or a failed intent resolve clears it. A return with request code 100 shows a
 * thank-you message.
 */
package meteor.test.and.grade.internet.connection.speed.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import app.common.Analytics;
import app.preferences.AppPreferences;
import app.ui.listeners.BaseActivity;
import app.ui.listeners.MonsterRateClickListener;

import com.google.android.material.snackbar.Snackbar;

import java.util.concurrent.atomic.AtomicBoolean;

import meteor.test.and.grade.internet.connection.speed.R;

public class MessageMonsterActivity extends BaseActivity {
    /**
     * getAndSet on this flag lets only the first of several triggers (click, focus, Done key)
     * start a send.
     */
    public final AtomicBoolean sending = new AtomicBoolean(false);

    public EditText messageInput;

    public ProgressBar progressBar;

    public ImageButton[] ratingStars;

    public RadioGroup optionsGroup;

    /**
     * Checks if the user came from rating or message monster.
     */
    public boolean isRating = false;

    /**
     * Number of filled stars; it stays 0 when the extra is missing.
     */
    public int ratingValue = 0;

    /**
     * Called from all three TextWatcher callbacks, so the view scrolls down on every change to the
     * input; the activity argument is not read.
     */
    public static void scrollToBottom(MessageMonsterActivity activity, final ScrollView scrollView) {
        // Scroll to the bottom of the ScrollView
        scrollView.scrollTo(0, scrollView.getBottom());
    }


    public static void sendMessage(MessageMonsterActivity activity) {
        EditText messageInput = activity.messageInput;
        String message = messageInput.getText().toString();
        // Empty text puts an error on the field and sends nothing; text made only of spaces counts
        // as non-empty.
        if (message.isEmpty()) {
            messageInput.requestFocus();
            messageInput.setError(activity.getResources().getString(R.string.please_write_something));
        } else if (!activity.sending.getAndSet(true)) {
            activity.progressBar.setVisibility(View.VISIBLE);

            String subject = "Meteor - feedback";

            if (activity.isRating) {
                subject = "Meteor - rating";
                Analytics.INSTANCE.trackEvent("message_monster_activity", "monster_dialog_rate",
                        "user_has_rated", activity.ratingValue);
                // The rated flag is saved as soon as sending starts, before the mail app has been
                // opened.
                AppPreferences.getInstance().getPreferences().edit().putBoolean("pref_monster_dialog_rated", true).apply();
                // For example, a rating of 4 with the text "Nice" gives the body "Rating value:
                // 4\nNice".
                message = "Rating value: " + activity.ratingValue + "\n" + message;
            } else {
                // With no option checked the subject stays as general feedback.
                // By the options' order in the layout: bug, improve, idea.
                switch (activity.optionsGroup.indexOfChild(activity.findViewById(activity.optionsGroup.getCheckedRadioButtonId()))) {
                    case 0:
                        subject = "Meteor - bug";
                        break;
                    case 1:
                        subject = "Meteor - improvement";
                        break;
                    case 2:
                        subject = "Meteor - idea for feature";
                        break;
                }
            }

            if (message != null && !message.isEmpty()) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SENDTO);
                // ACTION_SENDTO with a bare mailto URI limits the choice to mail apps; the
                // recipient comes from EXTRA_EMAIL.
                intent.setData(Uri.parse("mailto:"));
                intent.putExtra(Intent.EXTRA_SUBJECT, subject);
                intent.putExtra(Intent.EXTRA_TEXT, message);
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
                // Without an app for the mailto intent a toast is shown and the screen stays in
                // front, so the sending flag and the progress bar are cleared here.
                if (intent.resolveActivity(activity.getPackageManager()) != null) {
                    // Request code 100 lets onActivityResult show the thank-you message.
                    activity.startActivityForResult(intent, 100);
                } else {
                    Toast.makeText(activity, activity.getString(R.string.no_email_app_installed), Toast.LENGTH_LONG).show();
                    activity.sending.set(false);
                    activity.progressBar.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onPostResume() {
        super.onPostResume();

        // Coming back to the screen, whether from the mail app or elsewhere, allows sending again
        // and hides the progress bar.
        sending.set(false);
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String message;
        // The thank-you message is shown for any result code on request 100.
        if (requestCode == 100) {
            RelativeLayout snackBarContainer = findViewById(R.id.activity_message_monster);
            // A Snackbar needs a container view; if the layout's root is not found, a Toast is
            // shown instead.
            if (snackBarContainer != null) {
                message = getString(R.string.thanks_for_feedback);
                Snackbar.make(snackBarContainer, message, Snackbar.LENGTH_LONG).show();
            } else {
                Toast.makeText(this, getString(R.string.thanks_for_feedback), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_monster);

        // Set up the toolbar
        Toolbar toolbar = findViewById(R.id.toolbarMessageMonsterActivity);
        toolbar.setTitle(R.string.message_monster);
        getDelegate().setSupportActionBar(toolbar);
        // Support ActionBar
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        TextView titleMessageMonster = findViewById(R.id.titleMessageMonster);
        TextView bodyMessageMonster = findViewById(R.id.bodyMessageMonster);
        LinearLayout layoutStars = findViewById(R.id.layoutStars);
        ImageButton btSendFeedback = findViewById(R.id.btSendFeedback);
        messageInput = findViewById(R.id.etFeedback);
        progressBar = findViewById(R.id.pbActivityIndicator);
        optionsGroup = findViewById(R.id.rgFeedbackOptions);
        final ScrollView scrollView = findViewById(R.id.scrollViewMessageMonster);

        messageInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                scrollToBottom(MessageMonsterActivity.this, scrollView);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                scrollToBottom(MessageMonsterActivity.this, scrollView);
            }

            @Override
            public void afterTextChanged(Editable s) {
                scrollToBottom(MessageMonsterActivity.this, scrollView);
            }
        });

        messageInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, final int id, final KeyEvent event) {
                // Only the Done action sends; returning false for other actions leaves them to the
                // default handling.
                if (id == EditorInfo.IME_ACTION_DONE) {
                    sendMessage(MessageMonsterActivity.this);

                    return true;
                }
                return false;
            }
        });

        btSendFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                sendMessage(MessageMonsterActivity.this);
            }
        });

        btSendFeedback.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Moving focus onto the send button counts as a click, so it sends too; the
                // sending flag stops a click and a focus change from sending twice.
                if (hasFocus) {
                    v.performClick();
                }
            }
        });

        Intent intent = getIntent();

        // Rating mode is chosen by whether the extra is present, not by its value.
        if (intent.hasExtra("RATING_VALUE")) {
            isRating = true;
            layoutStars.setVisibility(View.VISIBLE);
            titleMessageMonster.setText(getResources().getString(R.string.message_monster_header_vote));
            ratingValue = intent.getIntExtra("RATING_VALUE", 0);
            // INVISIBLE keeps the options' space in the layout, while GONE removes the body's
            // space.
            optionsGroup.setVisibility(View.INVISIBLE);
            bodyMessageMonster.setVisibility(View.GONE);
            messageInput.setHint(getResources().getString(R.string.message_monster_hint_vote));

            ratingStars = new ImageButton[5];

            ratingStars[0] = findViewById(R.id.ratingStar1);
            ratingStars[1] = findViewById(R.id.ratingStar2);
            ratingStars[2] = findViewById(R.id.ratingStar3);
            ratingStars[3] = findViewById(R.id.ratingStar4);
            ratingStars[4] = findViewById(R.id.ratingStar5);

            // Stars below ratingValue are filled, e.g. a rating of 3 fills indices 0 to 2. Each
            // star's listener gets its 1-based value.
            for (int i = 0; i < ratingStars.length; i++) {
                ratingStars[i].setImageResource(i < ratingValue ? R.drawable.star_fill : R.drawable.star_empty);
                ratingStars[i].setOnClickListener(new MonsterRateClickListener(this, i + 1));
            }
        } else {
            layoutStars.setVisibility(View.GONE);
            bodyMessageMonster.setVisibility(View.VISIBLE);
            titleMessageMonster.setText(getResources().getString(R.string.message_monster_header));
            // Preselecting the idea option makes sendMessage use the idea-for-feature subject
            // unless the user picks another option.
            if (intent.hasExtra("INTENT_ACTION_REQUEST_MORE_APPS")) {
                ((RadioButton) findViewById(R.id.rbIdea)).setChecked(true);
            }
        }
    }


}
