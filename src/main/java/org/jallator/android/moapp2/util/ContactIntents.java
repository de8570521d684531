/*
 * Builds an insert-or-edit contacts intent from a JSON contact, so the user can save it as a new
 * contact or add it to an existing one. Name, company, job title, note and one work postal address
 * travel as plain Insert extras. Nickname, birthday, three e-mail addresses, five phone numbers
 * and any URLs travel as ContentValues rows in the Insert.DATA list. Every fixed row is added even
 * when its JSON key is missing, because optString then supplies an empty string.
 */
package org.jallator.android.moapp2.util;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.ContactsContract;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Locale;

import org.jallator.android.moapp2.mainactivity.ActivityHost;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import android.support.v4.content.ContextCompat;
import org.apache.commons.lang3.StringUtils;

public class ContactIntents {
	/**
	 * Returns null when WRITE_CONTACTS is not granted, after asking the host for that permission,
	 * so callers must check for null.
	 */
	public static Intent buildContactIntent(Context context, ActivityHost host, JSONObject contactJSON) throws JSONException {
		// Check permission
		if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
			host.requestWriteContactsPermission();
			return null;
		}
		
		Intent i = new Intent(Intent.ACTION_INSERT_OR_EDIT);
		i.setType(ContactsContract.RawContacts.CONTENT_ITEM_TYPE);

		// Collects the typed data rows. Each row carries its own MIMETYPE so the contacts app
		// knows which kind of data it holds.
		ArrayList<ContentValues> data = new ArrayList<ContentValues>();
		
		i.putExtra(ContactsContract.Intents.Insert.NAME, StringUtils.join(new String[]{ contactJSON.optString("firstname"), contactJSON.optString("lastname") }, " "));
		// Without a first name the name is the last name alone, with no leading space. For
		// example, firstname "A" and lastname "B" give "A B", while an empty firstname with
		// lastname "B" gives "B".
		i.putExtra(ContactsContract.Intents.Insert.NAME, (TextUtils.isEmpty(contactJSON.optString("firstname"))) ? contactJSON.optString("lastname") : StringUtils.join(new String[]{ contactJSON.optString("firstname"), contactJSON.optString("lastname") }, " "));
		
		// nickname
		ContentValues row = new ContentValues();
		row.put(ContactsContract.CommonDataKinds.Nickname.MIMETYPE, ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE);
		row.put(ContactsContract.CommonDataKinds.Nickname.DATA1, contactJSON.optString("nickname"));
		data.add(row);
		
		// birth date
		row = new ContentValues();
		row.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE);
		row.put(ContactsContract.CommonDataKinds.Event.TYPE, ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY);
		// The birthday string is passed unchanged, so its format is whatever dateofbirth holds.
		row.put(ContactsContract.CommonDataKinds.Event.START_DATE, contactJSON.optString("dateofbirth"));
		data.add(row);

		i.putExtra(ContactsContract.Intents.Insert.COMPANY, contactJSON.optString("company"));
		i.putExtra(ContactsContract.Intents.Insert.JOB_TITLE, contactJSON.optString("position"));
		i.putExtra(ContactsContract.Intents.Insert.NOTES, contactJSON.optString("note"));
		// Zip and city are joined with a space, so "12345" and "Town" give "12345 Town".
		String city = StringUtils.join(new String[]{ contactJSON.optString("zip_work"), contactJSON.optString("city_work") }, " ");
		String chars = contactJSON.optString("country_work");
		// country_work is read as a region code and turned into the country name in the device's
		// default language. For example, "de" becomes "DE" and, in an English locale, "Germany".
		// An empty code leaves countryName null.
		String countryName = (TextUtils.isEmpty(chars)) ? null : new Locale("", chars.toUpperCase()).getDisplayCountry();
		// Street, city line and country are joined with commas. StringUtils.join writes a null
		// part as empty, so with no country the address ends in a trailing comma.
		i.putExtra(ContactsContract.Intents.Insert.POSTAL, StringUtils.join(new String[]{contactJSON.optString("address_work"), city,  countryName}, ","));
		i.putExtra(ContactsContract.Intents.Insert.POSTAL_TYPE, ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK);
		
		// e-maill address
		row = new ContentValues();
		row.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);
		row.put(ContactsContract.CommonDataKinds.Email.TYPE, ContactsContract.CommonDataKinds.Email.TYPE_HOME);
		row.put(ContactsContract.CommonDataKinds.Email.DATA, contactJSON.optString("email_private"));
		data.add(row);
		
		// work e-maill address
		row = new ContentValues();
		row.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);
		row.put(ContactsContract.CommonDataKinds.Email.TYPE, ContactsContract.CommonDataKinds.Email.TYPE_WORK);
		row.put(ContactsContract.CommonDataKinds.Email.DATA, contactJSON.optString("email_work"));
		data.add(row);
		
		// misc e-maill address
		row = new ContentValues();
		row.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);
		row.put(ContactsContract.CommonDataKinds.Email.TYPE, ContactsContract.CommonDataKinds.Email.TYPE_OTHER);
		row.put(ContactsContract.CommonDataKinds.Email.DATA, contactJSON.optString("email_misc"));
		data.add(row);
		
		// private phone number
		row = new ContentValues();
		row.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
		row.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_HOME);
		row.put(ContactsContract.CommonDataKinds.Phone.NUMBER, contactJSON.optString("tel_private"));
		data.add(row);
		
		// mobile phone number
		row = new ContentValues();
		row.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
		row.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
		row.put(ContactsContract.CommonDataKinds.Phone.NUMBER, contactJSON.optString("tel_mobile"));
		data.add(row);
		
		// work phone number
		row = new ContentValues();
		row.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
		row.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
		row.put(ContactsContract.CommonDataKinds.Phone.NUMBER, contactJSON.optString("tel_work"));
		data.add(row);
		
		// misc phone number
		row = new ContentValues();
		row.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
		row.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_OTHER);
		row.put(ContactsContract.CommonDataKinds.Phone.NUMBER, contactJSON.optString("tel_misc"));
		data.add(row);
		
		// fax number
		row = new ContentValues();
		row.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
		row.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK);
		row.put(ContactsContract.CommonDataKinds.Phone.NUMBER, contactJSON.optString("fax_work"));
		data.add(row);
		
		// urls		
		JSONArray urls = contactJSON.optJSONArray("urls");
		if (urls != null) {
			// Each entry must be a JSON object, or getJSONObject throws JSONException. The URL is
			// stored with the custom website type so that its label text is shown.
			for (int j = 0; j < urls.length(); j++) {
				JSONObject contactUrl = urls.getJSONObject(j);
				row = new ContentValues();
				row.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE);
				row.put(ContactsContract.CommonDataKinds.Website.TYPE, ContactsContract.CommonDataKinds.Website.TYPE_CUSTOM);
				row.put(ContactsContract.CommonDataKinds.Website.LABEL, contactUrl.optString("label"));
				row.put(ContactsContract.CommonDataKinds.Website.URL, contactUrl.optString("url"));
				data.add(row);				
			}
		}

		// The rows reach the contacts app only through this extra, so a row that is built but not
		// added to data is never sent.
		i.putParcelableArrayListExtra(ContactsContract.Intents.Insert.DATA, data);
		i.putExtra("finishActivityOnSaveCompleted", true);
		return i; 
	}
}
