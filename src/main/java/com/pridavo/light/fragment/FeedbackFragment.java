/*
 * Wires the submit button of the feedback layout. A tap trims the content and refuses empty text
 * with a toast, moving focus back to the field. Otherwise it disables the button and saves a new
 * Feedback with the trimmed content and e-mail in the background. The save callback either
 * re-enables the button after a failure, or thanks the user and closes the activity.
 */
package com.pridavo.light.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.parse.ParseException;
import com.parse.SaveCallback;
import com.pridavo.light.R;
import com.pridavo.util.Logger;
import com.pridavo.util.ToastUtils;
import com.ralbenex.model.parse.Feedback;

/**
 * Sends the text and e-mail typed here to the backend as a Feedback row; empty text is refused.
 */
public class FeedbackFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_feedback, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final EditText contentView = (EditText) view.findViewById(R.id.feedback_content);
        final EditText emailView = (EditText) view.findViewById(R.id.feedback_email);
        final View submitView = view.findViewById(R.id.feedback_submit);
        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming first means text of only spaces counts as empty: e.g. "   " becomes ""
                // and is refused.
                String content = contentView.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    ToastUtils.showToast(R.string.feedback_empty);
                    contentView.requestFocus();
                    return;
                }
                // Disabled while saving, so one tap sends one row.
                submitView.setEnabled(false);
                new Feedback().setContent(content).setEmail(emailView.getText().toString().trim())
                        .saveInBackground(new SaveCallback() {
                            @Override
                            public void done(ParseException e) {
                                // On failure the button comes back so the user can tap again, and
                                // the typed text stays in the fields.
                                if (e != null) {
                                    Logger.printStackTrace(e);
                                    ToastUtils.showToast(R.string.feedback_failed);
                                    submitView.setEnabled(true);
                                    return;
                                }
                                ToastUtils.showToast(R.string.feedback_thanks);
                                // The callback can arrive after the fragment has left its
                                // activity, so finishActivity runs only while the fragment is
                                // still added. The thanks toast is shown either way.
                                if (isAdded()) {
                                    finishActivity();
                                }
                            }
                        });
            }
        });
    }

    @Override
    public String getScreenName() {
        return "FeedbackFragment";
    }
}
