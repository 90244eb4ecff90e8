/*
 * Shows the current author's balance totals. setIds finds the text views and, when online, asks
 * the server for the stored user id's balance with request code 1; when offline it shows a
 * blocking dialog instead. getData turns special reply codes into toasts. Otherwise it reads a
 * nested UserBalance object, copies its three integers into the static Userbalance and writes them
 * in bold into their text views.
 */
package com.zaltato.zaltavio.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltato.zaltavio.InternetConnectivity;
import com.zaltato.zaltavio.R;
import com.zaltato.zaltavio.jsonparser.GettingData;
import com.zaltato.zaltavio.jsonparser.GettingDataResult;
import com.zaltato.zaltavio.models.UserBalance;
import com.zaltato.zaltavio.utils.Utils;
import com.zaltato.zaltavio.view.WriterreportActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class WriterprofitFragment extends Fragment implements GettingDataResult {
	private View writerprofit;
	private SharedPreferences settings;
	TextView item_totalprofit, item_writertake, item_price1, item_totalprice, txt_CurrentBalance, txt_PaidBalance, item_will;
	/**
	 * Static, so the last balance parsed stays available after this fragment is gone and is shared
	 * by all instances.
	 */
	public static UserBalance Userbalance = new UserBalance();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		writerprofit = inflater.inflate(R.layout.fragment_writerprofit,
				container, false);
		// Must be set before setIds, which reads the user id and may show the dialog that reads
		// the logged-in flag.
		settings = getActivity().getSharedPreferences(
				getResources().getString(R.string.SharedPreferancesFileName),
				Context.MODE_PRIVATE);

		setIds();

		return writerprofit;
	}

	private void setIds() {
		item_totalprofit=(TextView) writerprofit.findViewById(R.id.item_totalprofit);

		txt_PaidBalance=(TextView) writerprofit.findViewById(R.id.txt_PaidBalance);
		txt_CurrentBalance=(TextView) writerprofit.findViewById(R.id.txt_CurrentBalance);

		item_writertake=(TextView) writerprofit.findViewById(R.id.item_writertake);

		item_totalprice=(TextView) writerprofit.findViewById(R.id.item_totalprice);
		item_price1=(TextView) writerprofit.findViewById(R.id.item_price1);

		if (!InternetConnectivity.isNetworkOnline(getActivity())) {
			showConnectionAlertDialog();
		} else {
			// The request URL is the GetUserBalance resource plus userID=<id>, with 0 when no id
			// is stored.
			new GettingData(
					getActivity(),
					getResources().getString(R.string.GetUserBalance)
							+ "userID="
							+ settings.getInt(
									getResources().getString(R.string.currentUserId),
									0), WriterprofitFragment.this, 1, "Success", false, "Failure",
					false).execute();
		}
	}

	@Override
	public void getData(int requestCode, boolean resultFlag, String data) {

		if (resultFlag) {
			switch (requestCode) {
			case 1:
				// Unlike the books grid, "-1" and "0" both show the no-data toast here, while "-5"
				// and "-6" show the server-error and request-failure toasts.
				if (data.equals("-1")) {
					Toast.makeText(getActivity(),
							getResources().getString(R.string.Toast_nodata),
							Toast.LENGTH_LONG).show();
				} else if (data.equals("0")) {
					Toast.makeText(getActivity(),
							getResources().getString(R.string.Toast_nodata),
							Toast.LENGTH_LONG).show();
				} else if (data.equals("-5")) {
					Toast.makeText(
							getActivity(),
							getResources().getString(
									R.string.Toast_ServerError),
							Toast.LENGTH_LONG).show();
				} else if (data.equals("-6")) {
					Toast.makeText(
							getActivity(),
							getResources().getString(
									R.string.Toast_failinrequest),
							Toast.LENGTH_LONG).show();
				} else {

					if (data != null) {
						try {

							// Expects
							// {"UserBalance":{"TotalBalance":..,"PaidBalance":..,"CurrentBalance":..}};
							// getInt throws JSONException when a key is missing or not numeric.
							JSONObject obj = new JSONObject(data);

							JSONObject jUserBalance = obj.getJSONObject("UserBalance");

							// All three setters run before any text changes. If PaidBalance is
							// missing, TotalBalance is already stored in Userbalance, the other
							// two keep their old values, and no view is updated.
							Userbalance.setTotalBalance(jUserBalance.getInt("TotalBalance"));
							Userbalance.setPaidBalance(jUserBalance.getInt("PaidBalance"));
							Userbalance.setCurrentBalance(jUserBalance.getInt("CurrentBalance"));
							Log.e("_totalbalance", "" + jUserBalance.getInt("TotalBalance"));

							// Total balance goes to item_totalprice, and the paid and current
							// values go to their own views, each as plain integer text; for
							// example, 150 shows as "150".
							item_totalprice.setText(String.valueOf(jUserBalance.getInt("TotalBalance")));
							item_totalprice.setTypeface(Utils.boldFont(getActivity()));
							
							txt_PaidBalance.setText(String.valueOf(jUserBalance.getInt("PaidBalance")));
							txt_PaidBalance.setTypeface(Utils.boldFont(getActivity()));
							
							txt_CurrentBalance.setText(String.valueOf(jUserBalance.getInt("CurrentBalance")));
							txt_CurrentBalance.setTypeface(Utils.boldFont(getActivity()));

						} catch (JSONException e) {
							// Parse failures are only printed, with no toast, leaving the views
							// unchanged.
							e.printStackTrace();
						}
					}
				}
				break;
			}
		} else {
			showConnectionAlertDialog();
		}

	}

	/**
	 * Same non-cancelable offline dialog as the books grid. Every button finishes the host, and
	 * try again relaunches WriterreportActivity. The offline button, made visible only for
	 * logged-in users, also stores Offlinemode true.
	 */
	private void showConnectionAlertDialog() {
		final Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_offlinemod);
		dialog.setCancelable(false);

		Button bt_tryagain = (Button) dialog.findViewById(R.id.bt_tryagain);
		Button bt_dismiss = (Button) dialog.findViewById(R.id.bt_dialogcancel);
		Button bt_offline = (Button) dialog.findViewById(R.id.bt_offlinemode);

		if (settings.getBoolean(
				getResources().getString(R.string.userLogged), false)) {
			bt_offline.setVisibility(View.VISIBLE);
		}

		bt_tryagain.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				dialog.dismiss();
				getActivity().finish();
				Intent intent = new Intent(getActivity(), WriterreportActivity.class);
				startActivity(intent);
			}
		});

		bt_dismiss.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				dialog.dismiss();
				getActivity().finish();
			}
		});

		bt_offline.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				getActivity().finish();
				settings.edit().putBoolean(
								getResources().getString(R.string.Offlinemode),
								true).commit();
			}
		});
		dialog.show();
	}

}
