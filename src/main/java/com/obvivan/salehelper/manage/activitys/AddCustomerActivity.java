/*
 * Collects a new customer's name, phone and sex, then passes them to NextAddCustActivity in a
 * Bundle. Name and phone can be typed or filled from a contact chosen in the system picker; its
 * result is read through two content queries. The two sex options restyle each other and set
 * tempSex.
 */
package com.obvivan.salehelper.manage.activitys;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.zhipu.library.utils.T;

import com.obvivan.salehelper.manage.BaseActivity;
import com.obvivan.salehelper.manage.R;
import com.obvivan.salehelper.widgets.TitleView;

public class AddCustomerActivity extends BaseActivity implements View.OnClickListener{

	private EditText nameView;
	private EditText phoneView;
	
	private TextView sexManView;
	private TextView sexWomanView;
	private LinearLayout sexLayout;
	
	/**
	 * 0 until the woman option is tapped, 1 after it; sent to the next screen as "tempSex".
	 */
	private int tempSex = 0;

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_addcustomer_layout);
	}

	@Override
	public void initView() {
		TitleView titleView = (TitleView) findViewById(R.id.add_customer_title);
		titleView.setTitleText("添加客户");
		titleView.hideOperate();
		findViewById(R.id.customer_info_address_book).setOnClickListener(this);
		nameView = (EditText) findViewById(R.id.name_edit);
		phoneView = (EditText) findViewById(R.id.phone_edit);
		sexLayout = (LinearLayout) findViewById(R.id.customer_info_sex_layout);
		
		sexManView = (TextView) findViewById(R.id.customer_info_sex_man);
		sexManView.setOnClickListener(this);
		sexWomanView = (TextView) findViewById(R.id.customer_info_sex_woman);
		sexWomanView.setOnClickListener(this);
		
		findViewById(R.id.next_step).setOnClickListener(this);
	}

	@Override
	public void initData() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.customer_info_address_book:
			// Opens the system contact picker with request code 0. onActivityResult does not check
			// the code.
			startActivityForResult(new Intent(Intent.ACTION_PICK,ContactsContract.Contacts.CONTENT_URI),0);
			overridePendingTransition(R.anim.push_right_to_left_in, R.anim.push_right_to_left_out);
			break;
		case R.id.customer_info_sex_man:
			// The chosen option gets a transparent background and gray text. The other option
			// takes its coloured text and background, and the container switches to the matching
			// colour.
			tempSex = 0;
			sexManView.setBackgroundColor(0x00000000);
			sexManView.setTextColor(getResources().getColor(R.color.gray_11));
			sexWomanView.setTextColor(getResources().getColor(R.color.auxiliary_blue));
			sexWomanView.setBackgroundResource(R.drawable.sex_select_woman_bg);
			sexLayout.setBackgroundResource(R.drawable.sex_select_blue_bg);
			break;
		case R.id.customer_info_sex_woman:
			tempSex = 1;
			sexManView.setTextColor(getResources().getColor(R.color.main_red));
			sexWomanView.setTextColor(getResources().getColor(R.color.gray_11));
			sexManView.setBackgroundResource(R.drawable.sex_select_man_bg);
			sexWomanView.setBackgroundColor(0x00000000);
			sexLayout.setBackgroundResource(R.drawable.sex_select_red_bg);
			break;
		case R.id.next_step:
			String mName = nameView.getText().toString().trim();
			String mPhone = phoneView.getText().toString().trim();
			// Each break leaves the whole switch, so an empty name or phone stops here without
			// opening the next screen.
			if(TextUtils.isEmpty(mName)) {
				T.show(AddCustomerActivity.this, "请输入客户姓名");
				break;
			} else if(TextUtils.isEmpty(mPhone)){
				T.show(AddCustomerActivity.this, "请输入客户手机号");
				break;
			}
			// The next screen reads the keys "tempSex", "name" and "phone".
			Bundle bundle = new Bundle();
			bundle.putInt("tempSex", tempSex);
			bundle.putString("name", mName);
			bundle.putString("phone", mPhone);
			startActivity(NextAddCustActivity.class, bundle);
			break;
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful pick is handled; a cancelled picker leaves the fields unchanged.
		if(resultCode == RESULT_OK) {
			String username=null;
			String phoneNum=null;
			ContentResolver reContentResolver = getContentResolver();
			Uri contactData = data.getData();
			@SuppressWarnings("deprecation")
			Cursor cursor = managedQuery(contactData, null, null, null, null);
			// The picked contact URI points to a single contact, so the first row holds its
			// display name and _ID.
			cursor.moveToFirst();
			username = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
			String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));

			// Queries phone rows linked by CONTACT_ID to the picked contact.
			Cursor phone = reContentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[] { contactId }, null);
			// Each row overwrites the fields, so the last phone number wins. A contact with no
			// phone rows leaves both name and phone untouched.
			while (phone.moveToNext()) {
				phoneNum = phone.getString(phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
				nameView.setText(username);
				phoneView.setText(phoneNum);
	        }
			phone.close();
		}
	}
}
