// Stand-in for the app's Facebook sign-in (the sign-in service and its SDK are not rebuilt here):
// a plain dialog asks for the account's first name and e-mail and hands them to the caller as the
// sign-in's answer {"id", "first_name", "email"}. An e-mail left empty stands for an account that
// hides its e-mail and is handed over as JSON null.
package com.zaltato.zaltavio.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookIntegration {

	public interface FacebookResponce {
		void returnResponce(JSONObject o);
	}

	public FacebookIntegration() {
	}

	public void facebookIntegration(Activity activity, final FacebookResponce facebookResponce) {
		LinearLayout form = new LinearLayout(activity);
		form.setOrientation(LinearLayout.VERTICAL);
		final EditText firstName = new EditText(activity);
		firstName.setHint("الاسم الأول");
		final EditText email = new EditText(activity);
		email.setHint("البريد الإلكتروني");
		email.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		form.addView(firstName);
		form.addView(email);

		new AlertDialog.Builder(activity)
				.setView(form)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String name = firstName.getText().toString().trim();
						String mail = email.getText().toString().trim();
						JSONObject answer = new JSONObject();
						try {
							// The account id is made from the e-mail, or from the name when the
							// e-mail is hidden.
							answer.put("id", String.valueOf(Math.abs(
									(mail.length() > 0 ? mail : name).hashCode())));
							answer.put("first_name", name);
							answer.put("email", mail.length() > 0 ? mail : JSONObject.NULL);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						facebookResponce.returnResponce(answer);
					}
				})
				.show();
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
