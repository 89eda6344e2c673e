package com.welmerex.sprite.sdk.utils.FHContactUtil;

import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Contacts;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;

import com.welmerex.sprite.sdk.utils.FHLog;
import com.welmerex.sprite.sdk.utils.FHNumberUtil;
import com.welmerex.sprite.sdk.utils.Log;

import java.util.ArrayList;

/**
 * Static helpers only; callers pass a Context or Activity, and each method gets its own
 * ContentResolver from it, so no resolver or cursor is held between calls.
 */
public class FHVcardUtil {

    /**
     * Flat holder for one contact, with one slot per phone type, one per email type and a single
     * address slot, so a reader keeps only the last value it sees for each type. id holds a
     * contact id when filled by the readers here, but insertVcardToGroup overwrites it with the
     * new raw contact id.
     */
    public static class PhoneVcards {
        public String id;
        public String name_;
        /**
         * Phone type constant of the last phone row handled by getVcardsBasic or getVcards; the
         * other readers leave it at its default of 0.
         */
        public int type_;
        public String custom_;
        /**
         * Holds the Phone.TYPE_HOME number in every reader and writer here, not a general phone
         * number.
         */
        public String phone_;
        public String mobile_;
        public String work_;
        public String faxwork_;
        public String faxhome_;
        public String pager_;
        public String otherPhone_;

        public String homeEmail_;
        public String workEmail_;
        public String otherEmail_;
        public String customEmail_;
        /**
         * Set only by getVcards; its custom-email branch stores Email.TYPE_MOBILE here, so a
         * custom address reads back with that value in emailType_.
         */
        public int emailType_;

        /**
         * Single address slot: getVcardByid and getVcardByName put every non-empty address of the
         * custom, home, work and other types here, while getVcards keeps only home addresses.
         */
        public String homeAddress_;
        /**
         * Filled only by getVcards from ContactCustom.getCompany(), the same text that method also
         * puts into company_.
         */
        public String workCompany_;

        /**
         * Groups._ID as text. A contact in several groups keeps just one: getVcardByid and
         * getVcardByName keep the last membership row, getVcardsBasic keeps the first.
         */
        public String groupId;
        public String groupName;
        /**
         * The text "true" or "false", set by the provider readers from whether the group title
         * starts with "System Group"; getVcards copies it from ContactCustom as it is.
         */
        public String isSystemGroup;
        /**
         * Raw DATA1 text of the matching Event row; it is not parsed as a date on read, and
         * insertVcardForGroup writes it back unchanged.
         */
        public String birthday_;
        public String company_;
        
        /**
         * Written by insertVcardForGroup and updateVcard; none of the readers here fill it.
         */
        public String note;
    }

    /**
     * One Groups row as produced by getVcardGroups. delete holds the Groups.DELETED column as text
     * and defaults to "0" for a holder built elsewhere.
     */
    public static class PhoneVcardGroup {
        public String id_;
        public String name_;
        /**
         * True when the row has a non-empty SYSTEM_ID; InsertVcardGroup and updateVcardGroupById
         * set SYSTEM_ID only for group type 0.
         */
        public boolean isSystem;
        public String delete = "0";
    }

    /**
     * 根据groupid获取指定联系人
     * 
     * @param context
     * @param groupId
     * @param isGetvcardBasic
     */
    public static ArrayList<PhoneVcards> getVcardsByGroupId(Context context,
            String groupId, boolean isGetvcardBasic) {
        // 取得组内成员
        String where = ContactsContract.Data.MIMETYPE + " = ? AND "
                + GroupMembership.GROUP_ROW_ID + " = ?";
        // GROUP_ROW_ID is compared against a bound string argument, so groupId has to be the
        // numeric Groups._ID in text form for any membership row to match.
        String[] whereParameters = new String[] {
                GroupMembership.CONTENT_ITEM_TYPE, groupId };

        Cursor cursor = context.getContentResolver().query(Data.CONTENT_URI,
                null, where, whereParameters, null);

        // Builds a comma-separated list of contact ids, one per membership row, for the IN clause
        // below. For example, raw contacts that map to contacts 12, 15 and 15 give "12,15,15", and
        // the repeated 15 still matches its contact only once in the IN test. A raw contact with
        // no Contacts row adds -1, which matches nothing.
        final int numContacts = cursor.getCount();
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < numContacts; i++) {
            cursor.moveToPosition(i);
            long rawContactId = cursor.getLong(cursor
                    .getColumnIndex(GroupMembership.RAW_CONTACT_ID));
            // Membership rows carry a raw contact id, while the Contacts table is keyed by contact
            // id, so each row costs one extra RawContacts query through the long overload of
            // queryForContactId.
            long contactId = queryForContactId(context.getContentResolver(),
                    rawContactId);
            builder.append(contactId);

            // Omitting the comma after the last id keeps the text valid inside "in ( ... )".
            if (i != (numContacts - 1)) {
                builder.append(',');
            }
        }

        // The membership cursor is closed before the second query; only the collected id text is
        // carried over to it.
        cursor.close();
        // The ids are concatenated into the selection rather than bound; they come from getLong,
        // so they hold only digits and a possible minus sign. An empty group gives "in (  )",
        // which SQLite accepts and which matches no contact.
        String selection = ContactsContract.Contacts._ID + " in ( "
                + builder.toString() + " )";
        // LOCALIZED collation orders display names by the device locale, and the returned list
        // keeps that order because holders are appended as the cursor moves.
        String sortOrder = ContactsContract.Contacts.DISPLAY_NAME
                + "  COLLATE LOCALIZED ASC ";
        Cursor cur = context
                .getContentResolver()
                .query(ContactsContract.Contacts.CONTENT_URI, null,
                        selection, null, sortOrder);
        ArrayList<PhoneVcards> vcard_values = new ArrayList<PhoneVcards>();
        // One holder is created per matched contact and then replaced by the result of either the
        // phone-only reader or the full reader, depending on isGetvcardBasic.
        while (cur.moveToNext()) {
            PhoneVcards vcard = new PhoneVcards();
            int nameFieldColumnIndex = cur
                    .getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
            String name = cur.getString(nameFieldColumnIndex);
            vcard.name_ = name;
            String contId = cur.getString(cur
                    .getColumnIndex(ContactsContract.Contacts._ID));
            vcard.id = contId;

            // The holder built from the Contacts row is replaced here, and id and name are then
            // copied back so they are kept when the contact has no phone row.
            if (isGetvcardBasic) {
                vcard = getVcardBasicByid(context, contId);
            } else {
                vcard = getVcardByid(context, contId);
            }
            vcard.id = contId;
            vcard.name_ = name;
            vcard_values.add(vcard);
        }
        // Contacts from the membership rows that the Contacts query does not return are simply
        // absent from the list; the list is empty rather than null when nothing matches.
        return vcard_values;
    }

    // 取指定id联系人的基础信息
    public static PhoneVcards getVcardBasicByid(Context context, String id) {
        // Reads only Phone rows for the contact id; emails, addresses, birthday and groups stay
        // null in the returned holder.
        PhoneVcards vcard = new PhoneVcards();
        // 取得联系人名字
        ContentResolver content = context.getContentResolver();
        Cursor c = content
                .query(Phone.CONTENT_URI, null,
                        Phone.CONTACT_ID + "=?", new String[] { id }, null);
        // Each phone row sets id and name_ again, so a contact with no phone rows comes back with
        // both null; getVcardsByGroupId copies them back for that reason.
        while (c.moveToNext()) {
            String name = c.getString(c.getColumnIndex(Phone.DISPLAY_NAME));

            vcard.id = id;
            vcard.name_ = name;
            String number = c.getString(c.getColumnIndex(Phone.NUMBER));
            String type = c.getString(c.getColumnIndex(Phone.TYPE));
            
            // TYPE is read as text and converted with FHNumberUtil.parseToInt with -1 as the
            // second argument; a type that matches no case below, such as Phone.TYPE_ASSISTANT,
            // leaves the row unused.
            int phoneType = FHNumberUtil.parseToInt(type, -1);

            // Every case overwrites its field, so with two rows of one type, for example two
            // mobile numbers, mobile_ keeps the one the unsorted cursor yields last.
            switch (phoneType) {
            case ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM:// 自定义
                vcard.custom_ = number;
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:// 家庭电话
                vcard.phone_ = number;
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:// 移动号码
                vcard.mobile_ = number;
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:// 工作电话
                vcard.work_ = number;
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK:// 工作传真
                vcard.faxwork_ = number;
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME:// 家庭传真
                vcard.faxhome_ = number;
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_PAGER:// BP
                vcard.pager_ = number;
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_OTHER:// 其他
                vcard.otherPhone_ = number;
                break;
            }
        }
        c.close();

        return vcard;
    }

    // 取指定id联系人的信息
    public static PhoneVcards getVcardByid(Context context, String id) {
        // Builds the holder from separate queries on the same contact id, in this order: phones,
        // emails, addresses, organization, the birthday event, then group membership; each section
        // fills different fields, so the order does not change the result.
        PhoneVcards vcard = new PhoneVcards();

        // 取得联系人名字
        ContentResolver content = context.getContentResolver();

        // Same phone sorting as getVcardBasicByid; id and name_ are only set by phone rows, so
        // they stay null for a contact without a phone number.
        Cursor c = content
                .query(Phone.CONTENT_URI, null,
                        Phone.CONTACT_ID + "=?", new String[] { id }, null);
        while (c.moveToNext()) {
            String name = c.getString(c.getColumnIndex(Phone.DISPLAY_NAME));

            vcard.id = id;
            vcard.name_ = name;
            String number = c.getString(c.getColumnIndex(Phone.NUMBER));
            String type = c.getString(c.getColumnIndex(Phone.TYPE));
            
            int phoneType = FHNumberUtil.parseToInt(type, -1);

            switch (phoneType) {
            case ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM:// 自定义
                vcard.custom_ = number;
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:// 家庭电话
                vcard.phone_ = number;
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:// 移动号码
                vcard.mobile_ = number;
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:// 工作电话
                vcard.work_ = number;
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK:// 工作传真
                vcard.faxwork_ = number;
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME:// 家庭传真
                vcard.faxhome_ = number;
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_PAGER:// BP
                vcard.pager_ = number;
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_OTHER:// 其他
                vcard.otherPhone_ = number;
                break;
            }
        }
        c.close();

        // EMAIL
        Cursor emailCursor = content.query(Email.CONTENT_URI, null,
                ContactsContract.CommonDataKinds.Email.CONTACT_ID + "=?", new String[] { id }, null);
        // Email rows are sorted by TYPE into the four email fields, with DATA holding the address;
        // other email types such as Email.TYPE_MOBILE fall through the switch and are dropped.
        while (emailCursor.moveToNext()) {

            String type = emailCursor.getString(emailCursor
                    .getColumnIndex(Email.TYPE));
            String number = emailCursor.getString(emailCursor
                    .getColumnIndex(Email.DATA));
            
            int emailType = FHNumberUtil.parseToInt(type, 0);

            switch (emailType) {
            case ContactsContract.CommonDataKinds.Email.TYPE_CUSTOM:// 自定义
                vcard.customEmail_ = number;
                break;
            case ContactsContract.CommonDataKinds.Email.TYPE_HOME:// 家庭
                vcard.homeEmail_ = number;
                break;
            case ContactsContract.CommonDataKinds.Email.TYPE_WORK:// 工作
                vcard.workEmail_ = number;
                break;
            case ContactsContract.CommonDataKinds.Email.TYPE_OTHER:// 其他
                vcard.otherEmail_ = number;
                break;
            }

        }
        emailCursor.close();

        // STRUCTURED_POSTAL
        Cursor addressCursor = content.query(
                StructuredPostal.CONTENT_URI, null,
                ContactsContract.CommonDataKinds.StructuredPostal.CONTACT_ID
                        + "=?", new String[] { id }, null);
        // Rows with a null or empty DATA value are skipped before their type is even looked at.
        while (addressCursor.moveToNext()) {
            String type = addressCursor.getString(addressCursor
                    .getColumnIndex(StructuredPostal.TYPE));
            String address = addressCursor.getString(addressCursor
                    .getColumnIndex(StructuredPostal.DATA));
            
            if (address != null && address.length() > 0) {
                int addressType = FHNumberUtil.parseToInt(type, 0);
                
                // All four handled address types write homeAddress_, so the result is the last
                // non-empty address of those types in cursor order; the type only decides whether
                // the row is kept at all.
                switch (addressType) {
                case ContactsContract.CommonDataKinds.StructuredPostal.TYPE_CUSTOM:// 自定义
                    vcard.homeAddress_ = address;
                    break;
                case ContactsContract.CommonDataKinds.StructuredPostal.TYPE_HOME:// 家庭地址
                    vcard.homeAddress_ = address;
                    break;
                case ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK:// 工作地址
                    vcard.homeAddress_ = address;
                    break;
                case ContactsContract.CommonDataKinds.StructuredPostal.TYPE_OTHER:// 其他
                    vcard.homeAddress_ = address;
                    break;
                }
            }
        }
        addressCursor.close();

        // 单位
        String orgWhere = ContactsContract.CommonDataKinds.Organization.CONTACT_ID
                + " = ? AND "
                + ContactsContract.CommonDataKinds.Organization.MIMETYPE
                + " = ?";
        // Both the contact id and the Organization MIME type are bound, limiting the query to this
        // contact's organization rows.
        String[] orgWhereParams = new String[] {
                id,
                ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE };
        Cursor orgCur = content.query(ContactsContract.Data.CONTENT_URI,
                null, orgWhere, orgWhereParams, null);
        // Only the first organization row is read, and orgName and title stay local variables, so
        // this method leaves company_ and workCompany_ null.
        if (orgCur.moveToFirst()) {
            String orgName = orgCur
                    .getString(orgCur
                            .getColumnIndex(ContactsContract.CommonDataKinds.Organization.DATA));
            String title = orgCur
                    .getString(orgCur
                            .getColumnIndex(ContactsContract.CommonDataKinds.Organization.TITLE));
        }
        orgCur.close();

        // The projection is limited to the three columns read below, instead of the full Data row.
        String[] projection = new String[] { ContactsContract.Contacts.Data.RAW_CONTACT_ID,
                ContactsContract.CommonDataKinds.Event.DATA1,
                ContactsContract.CommonDataKinds.Event.CONTACT_ID };
        // The MIME type and the event type are written into the selection as quoted literals while
        // the contact id is bound; the event type is compared to the literal "3".
        String selection = ContactsContract.Contacts.Data.MIMETYPE
                + "='" + ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE + "' and "
                + ContactsContract.CommonDataKinds.Event.TYPE + "='" + "3'" + " and "
                + ContactsContract.CommonDataKinds.Event.CONTACT_ID + "=?";
        Cursor cur = context.getContentResolver().query(
                ContactsContract.Data.CONTENT_URI, projection, selection, new String[] { id }, null);
        // Everything after this check, including the group lookup, runs only when the event query
        // returned a cursor.
        if (cur != null) {
            while (cur.moveToNext()) {
                // Rows whose DATA1 is null are skipped; the same column is read a second time for
                // the value kept.
                if (cur.getString(cur
                        .getColumnIndex(ContactsContract.CommonDataKinds.Event.DATA1)) != null) {
                    String birthday = cur
                            .getString(cur
                                    .getColumnIndex(ContactsContract.CommonDataKinds.Event.DATA1));
                    String conid = cur
                            .getString(cur
                                    .getColumnIndex(ContactsContract.CommonDataKinds.Event.CONTACT_ID));
                    if (conid != null && conid.length() > 0) {
                        // The CONTACT_ID of the row is compared to id again as text, after the
                        // selection already bound it; with several matching rows, birthday_ keeps
                        // the last one.
                        if (conid.equals(id)) {
                            vcard.birthday_ = birthday;
                        }
                    }
                    // Logs every non-null event row read, including the ones whose id did not
                    // match.
                    Log.e("FHVcardUtil",
                            "devtrace@@@###birthday=" + birthday + ";row_id="
                                    + conid + ";id=" + id);
                }
            }
            cur.close();

            // 获取组
            String[] groups = { GroupMembership.GROUP_ROW_ID };
            // Mixes a bound contact id with the GroupMembership MIME type written in as a literal.
            String where = Data.CONTACT_ID + "=? AND "
                    + Data.MIMETYPE + "='" + GroupMembership.CONTENT_ITEM_TYPE + "'";
            Cursor cursor = content.query(Data.CONTENT_URI, groups, where, new String[] { id }, null);
            // For every membership row the whole Groups table is queried and scanned to find the
            // title, so m memberships over g groups cost m queries and up to m times g row reads.
            // groupId always ends with the last membership row; groupName and isSystemGroup are
            // only changed when that group is found.
            while (cursor.moveToNext()) {
                String id1 = cursor.getString(cursor.getColumnIndex(GroupMembership.GROUP_ROW_ID));
                vcard.groupId = id1;
                Log.e("FHVcardUtil", "devtrace@@###groupId=" + id1);

                Cursor groupCursor = content.query(ContactsContract.Groups.CONTENT_URI,
                        new String[] { ContactsContract.Groups.TITLE, ContactsContract.Groups._ID },
                        null, null, null);
                int count = groupCursor.getCount();
                for (int i = 0; i < count; i++) {
                    groupCursor.moveToPosition(i);
                    // Columns are read by position, following the projection order: index 1 is
                    // Groups._ID and index 0 is Groups.TITLE.
                    String groupid = groupCursor.getString(1);
                    if (groupid.equals(id1)) {
                        String name = groupCursor.getString(0);
                        vcard.groupName = name;
                        // The system flag is decided from the title prefix "System Group" alone;
                        // the Groups.SYSTEM_ID column is not consulted here.
                        if (name.startsWith("System Group")) {
                            vcard.isSystemGroup = "true";
                        } else {
                            vcard.isSystemGroup = "false";
                        }
                        // Stops the scan at the first group whose id equals the membership row's
                        // GROUP_ROW_ID.
                        break;
                    }
                }
                groupCursor.close();
            }
            cursor.close();
        }

        return vcard;
    }

    /**
     * A helper method to get the contact ID from a raw contact ID.
     * 
     * @param cr the content resolver to use
     * @param rawContactId the rawContactId to query for
     * @return the contact ID associated with the raw contact ID
     */
    public static long queryForContactId(ContentResolver cr, long rawContactId) {
        Cursor contactIdCursor = null;

        // Stays -1 when the query returns no cursor or no RawContacts row has this _ID.
        long contactId = -1;
        try {
            // The long is concatenated into the selection; as a number it can add only digits and
            // a minus sign to the SQL.
            contactIdCursor = cr.query(RawContacts.CONTENT_URI,
                    new String[] { RawContacts.CONTACT_ID },
                    RawContacts._ID + "=" + rawContactId, null, null);

            // moveToFirst returns false on an empty cursor, which leaves contactId at -1; only
            // column 0, the one projected CONTACT_ID, is read.
            if (contactIdCursor != null && contactIdCursor.moveToFirst()) {
                contactId = contactIdCursor.getLong(0);
            }
        } finally {
            // The finally block closes the cursor even when getLong throws.
            if (contactIdCursor != null) {
                contactIdCursor.close();
            }
        }

        return contactId;
    }
    
    /**
     * A helper method to get the contact ID from a raw contact ID.
     * 
     * @param cr the content resolver to use
     * @param rawContactId the rawContactId to query for
     * @return the contact ID associated with the raw contact ID
     */
    private static long queryForContactId(ContentResolver cr, String rawContactId) {
        // Same lookup as the long overload, but the id is bound as a selection argument, so any
        // text can be passed; updateVcard calls this one with PhoneVcards.id.
        Cursor contactIdCursor = null;

        // Text that equals no raw contact _ID, such as "abc", returns -1, which updateVcard treats
        // as an unknown contact.
        long contactId = -1;
        try {
            contactIdCursor = cr.query(RawContacts.CONTENT_URI,
                    new String[] { RawContacts.CONTACT_ID },
                    RawContacts._ID + "=?", new String[] { rawContactId }, null);

            if (contactIdCursor != null && contactIdCursor.moveToFirst()) {
                contactId = contactIdCursor.getLong(0);
            }
        } finally {
            if (contactIdCursor != null) {
                contactIdCursor.close();
            }
        }

        return contactId;
    }

    public static ArrayList<PhoneVcards> getVcardsBasic(Activity activity) {
        // Lists every contact with its phone numbers and first group id but no emails, addresses
        // or birthday; the Activity is used only to reach its ContentResolver.
        ArrayList<PhoneVcards> aVcards = new ArrayList<PhoneVcards>();

        ContentResolver cr = activity.getContentResolver();
        // No selection is given, so every row of the Contacts table is returned, ordered by
        // display name with the locale collation.
        Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null,
                ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC");

        // Loop all cursor
        if (cur.moveToFirst()) {
            // Column indexes are looked up once and reused on every pass of the do-while loop
            // below.
            int idColumn = cur.getColumnIndex(ContactsContract.Contacts._ID);
            int displayNameColumn = cur
                    .getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);

            // The do-while body runs at least once because moveToFirst already succeeded; a
            // contacts table with no rows skips it and returns an empty list.
            do {
                PhoneVcards vCard = new PhoneVcards();
                // Get the field values
                String contactId = cur.getString(idColumn);
                vCard.id = contactId;

                String disPlayName = cur
                        .getString(displayNameColumn);
                vCard.name_ = disPlayName;

                // Check if the user has phone numbers
                int phoneCount = cur
                        .getInt(cur
                                .getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
                // Only contacts with HAS_PHONE_NUMBER greater than 0 get the per-contact phone
                // query; the rest skip one query each.
                if (phoneCount > 0) {
                    // Query the phone CommonDataKinds
                    Cursor phones = activity
                            .getContentResolver()
                            .query(Phone.CONTENT_URI,
                                    null,
                                    Phone.CONTACT_ID + " = ?",
                                    new String[] { contactId }, null);

                    if (phones.moveToFirst()) {
                        // Loop all phones
                        do {
                            String phoneNumber = phones
                                    .getString(phones
                                            .getColumnIndex(Phone.NUMBER));
                            String phoneType = phones
                                    .getString(phones
                                            .getColumnIndex(Phone.TYPE));
                            
                            // Phone.TYPE_MOBILE is passed as the second argument here, unlike the
                            // -1 used by the other readers in this class.
                            int type = FHNumberUtil.parseToInt(phoneType, Phone.TYPE_MOBILE);

                            // Check the phone type and set the values
                            switch (type) {
                            // Each case sets both the number field and type_, so type_ ends as the
                            // type of the last handled row; for example, rows HOME then MOBILE
                            // leave type_ equal to Phone.TYPE_MOBILE.
                            case Phone.TYPE_HOME:
                                vCard.phone_ = phoneNumber;
                                vCard.type_ = Phone.TYPE_HOME;
                                break;
                            case Phone.TYPE_MOBILE:
                                vCard.mobile_ = phoneNumber;
                                vCard.type_ = Phone.TYPE_MOBILE;
                                break;
                            case Phone.TYPE_WORK:
                                vCard.work_ = phoneNumber;
                                vCard.type_ = Phone.TYPE_WORK;
                                break;
                            case Phone.TYPE_CUSTOM:
                                vCard.custom_ = phoneNumber;
                                vCard.type_ = Phone.TYPE_CUSTOM;
                                break;
                            case Phone.TYPE_FAX_WORK:
                                vCard.faxwork_ = phoneNumber;
                                vCard.type_ = Phone.TYPE_FAX_WORK;
                                break;
                            case Phone.TYPE_FAX_HOME:
                                vCard.faxhome_ = phoneNumber;
                                vCard.type_ = Phone.TYPE_FAX_HOME;
                                break;
                            case Phone.TYPE_PAGER:
                                vCard.pager_ = phoneNumber;
                                vCard.type_ = Phone.TYPE_PAGER;
                                break;
                            case Phone.TYPE_OTHER:
                                vCard.otherPhone_ = phoneNumber;
                                vCard.type_ = Phone.TYPE_OTHER;
                                break;
                            }

                        } while (phones.moveToNext());
                        phones.close();
                    }
                }
                
                // Only GROUP_ROW_ID is projected, with the contact id bound and the
                // GroupMembership MIME type written in as a literal.
                String[] groups = { GroupMembership.GROUP_ROW_ID };
                String where = Data.CONTACT_ID + "=? AND "
                        + ContactsContract.Contacts.Data.MIMETYPE + "='" + GroupMembership.CONTENT_ITEM_TYPE + "'";
                Cursor cursor = activity.getContentResolver().query(
                        ContactsContract.Data.CONTENT_URI, groups, where, new String[] { contactId }, null);
                if (cursor != null) {
                    // Only the first membership row is read, so a contact in two groups reports
                    // whichever of them the provider returns first.
                    if (cursor.moveToFirst()) {
                        vCard.groupId = cursor
                            .getString(cursor.getColumnIndex(GroupMembership.GROUP_ROW_ID));
                    }
                    cursor.close();
                }
                
                // The holder is added even when it has no numbers and no group, so the list has
                // one entry per Contacts row.
                aVcards.add(vCard);
            } while (cur.moveToNext());

            cur.close();
        }

        return aVcards;
    }

    // 取得所有联系人
    public static ArrayList<PhoneVcards> getVcards(Context context) {
        // Builds holders from the ContactCustom objects that a ContactList returns, instead of
        // querying the provider directly, and copies each one field by field.
        ArrayList<PhoneVcards> aVcards = new ArrayList<PhoneVcards>();

        // ContactAccess1.newContactList(context) supplies the list; the empty ArrayList created
        // first is replaced by getContacts() right away.
        ContactAccess1 ca = new ContactAccess1();
        ContactList al = ca.newContactList(context);

        ArrayList<ContactCustom> values = new ArrayList<ContactCustom>();
        values = al.getContacts();
        // A null list from getContacts gives an empty result instead of an exception.
        if (values != null) {
            for (int i = 0; i < values.size(); i++) {
                PhoneVcards vCard = new PhoneVcards();
                ContactCustom cc = values.get(i);

                vCard.id = cc.getId();
                vCard.name_ = cc.getDisplayName();

                // PHONE
                if (cc.getPhone() != null && cc.getPhone().size() > 0) {
                    for (int j = 0; j < cc.getPhone().size(); j++) {
                        String type = cc.getPhone().get(j).getType();
                        // Integer.parseInt is used here rather than FHNumberUtil, so a phone type
                        // that is null or not a number throws NumberFormatException out of
                        // getVcards.
                        switch (Integer.parseInt(type)) {
                        case ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM:// 自定义
                            vCard.custom_ = cc.getPhone().get(j).getNumber();
                            vCard.type_ = Phone.TYPE_CUSTOM;
                            break;
                        case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:// 家庭电话
                            vCard.phone_ = cc.getPhone().get(j).getNumber();
                            vCard.type_ = Phone.TYPE_HOME;
                            break;
                        case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:// 移动号码
                            vCard.mobile_ = cc.getPhone().get(j).getNumber();
                            vCard.type_ = Phone.TYPE_MOBILE;
                            break;
                        case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:// 工作电话
                            vCard.work_ = cc.getPhone().get(j).getNumber();
                            vCard.type_ = Phone.TYPE_WORK;
                            break;
                        case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK:// 工作传真
                            vCard.faxwork_ = cc.getPhone().get(j).getNumber();
                            vCard.type_ = Phone.TYPE_FAX_WORK;
                            break;
                        case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME:// 家庭传真
                            vCard.faxhome_ = cc.getPhone().get(j).getNumber();
                            vCard.type_ = Phone.TYPE_FAX_HOME;
                            break;
                        case ContactsContract.CommonDataKinds.Phone.TYPE_PAGER:// BP
                            vCard.pager_ = cc.getPhone().get(j).getNumber();
                            vCard.type_ = Phone.TYPE_PAGER;
                            break;
                        case ContactsContract.CommonDataKinds.Phone.TYPE_OTHER:// 其他
                            vCard.otherPhone_ = cc.getPhone().get(j).getNumber();
                            vCard.type_ = Phone.TYPE_OTHER;
                            break;
                        }
                    }
                }

                // EMAIL
                if (cc.getEmail() != null && cc.getEmail().size() > 0) {
                    for (int k = 0; k < cc.getEmail().size(); k++) {
                        String type = cc.getEmail().get(k).getType();

                        // Same parse rule as for phones. The custom branch fills customEmail_ but
                        // records Email.TYPE_MOBILE in emailType_, while the other branches record
                        // their own type.
                        switch (Integer.parseInt(type)) {
                        case ContactsContract.CommonDataKinds.Email.TYPE_CUSTOM:// 自定义
                            vCard.customEmail_ = cc.getEmail().get(k).getAddress();
                            vCard.emailType_ = Email.TYPE_MOBILE;
                            break;
                        case ContactsContract.CommonDataKinds.Email.TYPE_HOME:// 家庭
                            vCard.homeEmail_ = cc.getEmail().get(k).getAddress();
                            vCard.emailType_ = Email.TYPE_HOME;
                            break;
                        case ContactsContract.CommonDataKinds.Email.TYPE_WORK:// 工作
                            vCard.workEmail_ = cc.getEmail().get(k).getAddress();
                            vCard.emailType_ = Email.TYPE_WORK;
                            break;
                        case ContactsContract.CommonDataKinds.Email.TYPE_OTHER:// 其他
                            vCard.otherEmail_ = cc.getEmail().get(k).getAddress();
                            vCard.emailType_ = Email.TYPE_OTHER;
                            break;
                        }
                    }
                }

                // ORGANIZATION
                if (cc.getCompany() != null) {
                    // The company text goes to workCompany_ here and to company_ further down, so
                    // both fields hold the same value.
                    vCard.workCompany_ = cc.getCompany();
                }

                // STRUCTURED_POSTAL
                if (cc.getStructPost() != null) {
                    // Only TYPE_HOME addresses are kept; custom, work and other types are matched
                    // and ignored, and any other numeric type also falls through. Every entry's
                    // type is still parsed, so a non-numeric type throws.
                    for (int m = 0; m < cc.getStructPost().size(); m++) {
                        String type = cc.getStructPost().get(m).getType();
                        switch (Integer.parseInt(type)) {
                        case ContactsContract.CommonDataKinds.StructuredPostal.TYPE_CUSTOM:// 自定义
                            break;
                        case ContactsContract.CommonDataKinds.StructuredPostal.TYPE_HOME:// 家庭地址
                            vCard.homeAddress_ = cc.getStructPost().get(m).getAddress();
                            break;
                        case ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK:// 工作地址
                            break;
                        case ContactsContract.CommonDataKinds.StructuredPostal.TYPE_OTHER:// 其他
                            break;
                        }
                    }
                }

                // The group id, name and system flag are copied together, and only when getGroupId
                // is non-null.
                if (cc.getGroupId() != null) {
                    vCard.groupId = cc.getGroupId();
                    vCard.groupName = cc.getGroupName();
                    vCard.isSystemGroup = cc.getisSystemGroup();
                }

                if (cc.getBirthday() != null) {
                    vCard.birthday_ = cc.getBirthday();
                }

                if (cc.getCompany() != null) {
                    vCard.company_ = cc.getCompany();
                }

                aVcards.add(vCard);
            }

        }
        return aVcards;
    }

    public static ArrayList<PhoneVcards> getVcardByName(Context context, String name) {
        // Looks up one contact by exact display name and returns a list holding a single holder;
        // that holder is added even when nothing matched, with every field null.
        ArrayList<PhoneVcards> aVcards = new ArrayList<PhoneVcards>();

        // 取得联系人名字
        ContentResolver content = context.getContentResolver();
        Cursor c = null;

        try {
            // Query exceptions are printed and not rethrown, so the method goes on with c as it
            // was before the call.
            c = content
                    .query(Phone.CONTENT_URI, null,
                            Phone.DISPLAY_NAME + "=?", new String[] { name }, null);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // One holder collects every phone row whose DISPLAY_NAME equals name; if two contacts
        // share that name, their numbers merge and id is the contact id of the row read last.
        PhoneVcards vcard = new PhoneVcards();
        while (c.moveToNext()) {
            vcard.name_ = name;
            // id comes from Phone.CONTACT_ID and later drives the email query, which is the only
            // query here keyed by id instead of by name.
            vcard.id = c.getString(c.getColumnIndex(Phone.CONTACT_ID));
            // 1号为电话号码
            String number = c.getString(c.getColumnIndex(Phone.NUMBER));
            // 2号为电话类型
            String type = c.getString(c.getColumnIndex(Phone.TYPE));
            int phoneType = FHNumberUtil.parseToInt(type, -1);

            switch (phoneType) {
            case ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM:// 自定义
                vcard.custom_ = number;
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:// 家庭电话
                vcard.phone_ = number;
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:// 移动号码
                vcard.mobile_ = number;
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:// 工作电话
                vcard.work_ = number;
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK:// 工作传真
                vcard.faxwork_ = number;
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME:// 家庭传真
                vcard.faxhome_ = number;
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_PAGER:// BP
                vcard.pager_ = number;
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_OTHER:// 其他
                vcard.otherPhone_ = number;
                break;
            }
        }
        c.close();

        // EMAIL
        if (vcard.id != null) {
            // Emails are read only when a phone row supplied a contact id, so a contact found by
            // name but without phones gets no emails.
            try {
                // c is reused for the email cursor after the phone cursor was closed.
                c = content.query(Email.CONTENT_URI, null,
                        ContactsContract.CommonDataKinds.Email.CONTACT_ID + "=?", new String[] {
                            vcard.id
                        }, null);
            } catch (Exception e) {
                e.printStackTrace();
            }

            while (c.moveToNext()) {

                String type = c.getString(c.getColumnIndex(Email.TYPE));
                String number = c.getString(c.getColumnIndex(Email.DATA));

                int emailType = FHNumberUtil.parseToInt(type, 0);
                switch (emailType) {
                case ContactsContract.CommonDataKinds.Email.TYPE_CUSTOM:// 自定义
                    vcard.customEmail_ = number;
                    break;
                case ContactsContract.CommonDataKinds.Email.TYPE_HOME:// 家庭
                    vcard.homeEmail_ = number;
                    break;
                case ContactsContract.CommonDataKinds.Email.TYPE_WORK:// 工作
                    vcard.workEmail_ = number;
                    break;
                case ContactsContract.CommonDataKinds.Email.TYPE_OTHER:// 其他
                    vcard.otherEmail_ = number;
                    break;
                }
            }
            c.close();
        }

        // STRUCTURED_POSTAL
        try {
            // Addresses are matched by DISPLAY_NAME rather than by the id found above, so they are
            // found even for a contact without phones.
            c = content
                    .query(StructuredPostal.CONTENT_URI, null,
                            StructuredPostal.DISPLAY_NAME + "=?", new String[] { name }, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        while (c.moveToNext()) {
            String type = c.getString(c.getColumnIndex(StructuredPostal.TYPE));
            String address = c.getString(c.getColumnIndex(StructuredPostal.DATA));

            if (address != null && address.length() > 0) {
                int addressType = FHNumberUtil.parseToInt(type, 0);

                // As in getVcardByid, every handled type writes homeAddress_, so the last
                // non-empty address in cursor order is kept.
                switch (addressType) {
                case ContactsContract.CommonDataKinds.StructuredPostal.TYPE_CUSTOM:// 自定义
                    vcard.homeAddress_ = address;
                    break;
                case ContactsContract.CommonDataKinds.StructuredPostal.TYPE_HOME:// 家庭地址
                    vcard.homeAddress_ = address;
                    break;
                case ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK:// 工作地址
                    vcard.homeAddress_ = address;
                    break;
                case ContactsContract.CommonDataKinds.StructuredPostal.TYPE_OTHER:// 其他
                    vcard.homeAddress_ = address;
                    break;
                }
            }
        }

        // 单位
        String orgWhere = ContactsContract.CommonDataKinds.Organization.DISPLAY_NAME
                + " = ? AND "
                + ContactsContract.CommonDataKinds.Organization.MIMETYPE
                + " = ?";
        // Organization rows are also matched by display name; the first row's DATA becomes
        // company_, while title is read but not stored.
        String[] orgWhereParams = new String[] {
                name,
                ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE };
        Cursor orgCur = content.query(ContactsContract.Data.CONTENT_URI,
                null, orgWhere, orgWhereParams, null);
        if (orgCur.moveToFirst()) {
            String orgName = orgCur
                    .getString(orgCur
                            .getColumnIndex(ContactsContract.CommonDataKinds.Organization.DATA));
            String title = orgCur
                    .getString(orgCur
                            .getColumnIndex(ContactsContract.CommonDataKinds.Organization.TITLE));
            vcard.company_ = orgName;
        }
        orgCur.close();

        // 获取组
        String[] groups = { GroupMembership.GROUP_ROW_ID };
        // Membership rows are found by comparing the StructuredName.DISPLAY_NAME column to name,
        // with the GroupMembership MIME type written in as a literal.
        String where = ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME + " = ?" + " AND "
                + Data.MIMETYPE + "='" + GroupMembership.CONTENT_ITEM_TYPE + "'";
        Cursor cursor = content.query(Data.CONTENT_URI, groups, where, new String[] {
                name
        }, null);
        // Same scan over all groups per membership row as in getVcardByid; groupId ends with the
        // last membership row.
        while (cursor.moveToNext()) {
            String id1 = cursor.getString(cursor.getColumnIndex(GroupMembership.GROUP_ROW_ID));
            vcard.groupId = id1;

            // 查询所有组
            Cursor groupCursor = content.query(ContactsContract.Groups.CONTENT_URI,
                    new String[] { ContactsContract.Groups.TITLE, ContactsContract.Groups._ID },
                    null, null, null);
            int count = groupCursor.getCount();
            for (int i = 0; i < count; i++) {
                groupCursor.moveToPosition(i);
                String groupid = groupCursor.getString(1);
                if (groupid.equals(id1)) {
                    String groupname = groupCursor.getString(0);
                    vcard.groupName = groupname;
                    if (groupname.startsWith("System Group")) {
                        vcard.isSystemGroup = "true";
                    } else {
                        vcard.isSystemGroup = "false";
                    }
                    break;
                }
            }
        }
        cursor.close();

        // The single holder is added whatever the queries found, so the returned list always has
        // size one when no exception escapes.
        aVcards.add(vcard);

        // c holds the address cursor at this point and is closed only here, after the organization
        // and group queries.
        c.close();
        return aVcards;
    }

    public static boolean insertVcardToGroup(Context context, PhoneVcards info, String GroupId) {
        // A holder without a name is rejected before anything is written to the provider.
        if (info == null || info.name_ == null) {
            Log.e("FHVcardUtil", "insertVcard  error");
            return false;
        }

        ContentResolver resolver = context.getContentResolver();

        boolean isSuccess = false;

        // insertVcardForGroup returns the new raw contact id cast to int, or -1 when the holder
        // was rejected or no raw contact was created.
        int rawContactsId = insertVcardForGroup(context, info);
        if (rawContactsId != -1) {
            isSuccess = true;
            // info.id is overwritten with the raw contact id as text, so after this call it holds
            // a raw contact id, not the contact id the readers put there.
            info.id = rawContactsId+"";
            
            // The membership row is skipped for a null, empty or "undefined" group id in any
            // letter case; the contact is still created and true is returned.
            if (GroupId != null && GroupId.length() > 0
                    && !"undefined".equalsIgnoreCase(GroupId)) {
                ContentValues groupvalues = new ContentValues();
                groupvalues.put(GroupMembership.RAW_CONTACT_ID, rawContactsId);
                // GroupId is stored as given, with no check that it is numeric or names an
                // existing group.
                groupvalues.put(GroupMembership.GROUP_ROW_ID, GroupId);
                groupvalues.put(GroupMembership.MIMETYPE,
                        GroupMembership.CONTENT_ITEM_TYPE);
                // isSuccess reflects only the contact insert; the result of this membership insert
                // does not change the return value.
                resolver.insert(ContactsContract.Data.CONTENT_URI, groupvalues);
            }
        }

        return isSuccess;
    }
    
    /**
     * 指定联系人移到别的组
     */
    public static boolean moveVCardToGroup(Context context, PhoneVcards info, String groupId) {
        // Rejects a missing holder, name or id, a blank or "undefined" group id, and a group id
        // that FHNumberUtil.parseToInt turns into 0.
        if (info == null || info.name_ == null || TextUtils.isEmpty(info.id)
                || TextUtils.isEmpty(groupId) || "undefined".equalsIgnoreCase(groupId)
                || FHNumberUtil.parseToInt(groupId) == 0) {
            FHLog.e("FHVcardUtil", "insertVcard  error");
            return false;
        }

        ContentResolver resolver = context.getContentResolver();
        
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation> ();
        // Updates every GroupMembership row of the contact, matched by CONTACT_ID, to the new
        // group. A contact in two groups ends with both rows pointing at groupId, and a contact
        // with no membership row is left unchanged, since an update inserts nothing.
        ops.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
                .withSelection(Data.CONTACT_ID + "=? AND " + Data.MIMETYPE + "=?",
                        new String[] {"" + info.id, ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE})
                .withValue(ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID, FHNumberUtil.parseToInt(groupId))
                .build());

        try {
            // Any exception from applyBatch is logged and turned into false; a batch whose update
            // matched no row still returns true.
            resolver.applyBatch(ContactsContract.AUTHORITY, ops);
        } catch (Exception e) {
            FHLog.e(e.getMessage());
            return false;
        }
        
        return true;
    }

    public static int insertVcardForGroup(Context context, PhoneVcards info) {
        // Returns -1 for a null holder or a null name_ before the provider is touched.
        if (info == null || info.name_ == null) {
            Log.e("FHVcardUtil", "insertVcard  error");
            return -1;
        }

        if (info == null || info.name_ == null) {
            Log.e("FHVcardUtil", "updateVcard  error");
            return -1;
        }

        // One ContentValues object is reused: it is empty for the raw contact insert, then cleared
        // before each Data row so no column leaks from one row into the next.
        ContentValues contentvalues = new ContentValues();
        boolean isSuccess = true;
        long rawContactsId = -1;
        if (isSuccess) {
            ContentResolver resolver = context.getContentResolver();
            // The NAME row must be gotten before inserting the phone number
            Uri rawUri = resolver.insert(RawContacts.CONTENT_URI,
                    contentvalues);

            // A null Uri from the raw contact insert skips every Data row; rawContactsId stays -1,
            // and that -1 is what the method returns.
            if (rawUri != null) {
                // parseId reads the last numeric path segment of the returned Uri as the new raw
                // contact _ID, which every Data row below references.
                rawContactsId = ContentUris.parseId(rawUri);

                // name
                if (info.name_ != null && !info.name_.trim().equals("")) {
                    // The name row is written only for a non-blank name; for example, name_ "  "
                    // passes the null check above but writes no name row.
                    contentvalues.clear();
                    contentvalues.put(StructuredName.RAW_CONTACT_ID, rawContactsId);
                    contentvalues.put(StructuredName.MIMETYPE,
                            StructuredName.CONTENT_ITEM_TYPE);
                    contentvalues.put(StructuredName.DISPLAY_NAME, info.name_);
                    resolver.insert(ContactsContract.Data.CONTENT_URI, contentvalues);
                }

                // Phone
                if (info.phone_ != null && !info.phone_.trim().equals("")) {
                    // Each phone field becomes its own Phone row with the matching TYPE, in the
                    // fixed order home, mobile, work, custom, fax home, pager, fax work, other;
                    // null and whitespace-only values are skipped.
                    contentvalues.clear();
                    contentvalues.put(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, rawContactsId);
                    contentvalues.put(ContactsContract.CommonDataKinds.Phone.MIMETYPE,
                            ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
                    contentvalues.put(ContactsContract.CommonDataKinds.Phone.NUMBER, info.phone_);
                    contentvalues.put(ContactsContract.CommonDataKinds.Phone.TYPE,
                            ContactsContract.CommonDataKinds.Phone.TYPE_HOME);

                    resolver.insert(ContactsContract.Data.CONTENT_URI, contentvalues);
                }

                // Mobile
                if (info.mobile_ != null && !info.mobile_.trim().equals("")) {
                    contentvalues.clear();
                    contentvalues.put(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, rawContactsId);
                    contentvalues.put(ContactsContract.CommonDataKinds.Phone.MIMETYPE,
                            ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
                    contentvalues.put(ContactsContract.CommonDataKinds.Phone.NUMBER, info.mobile_);
                    contentvalues.put(ContactsContract.CommonDataKinds.Phone.TYPE,
                            ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);

                    resolver.insert(ContactsContract.Data.CONTENT_URI, contentvalues);
                }

                // Work
                if (info.work_ != null && !info.work_.trim().equals("")) {
                    contentvalues.clear();
                    contentvalues.put(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, rawContactsId);
                    contentvalues.put(ContactsContract.CommonDataKinds.Phone.MIMETYPE,
                            ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
                    contentvalues.put(ContactsContract.CommonDataKinds.Phone.NUMBER, info.work_);
                    contentvalues.put(ContactsContract.CommonDataKinds.Phone.TYPE,
                            ContactsContract.CommonDataKinds.Phone.TYPE_WORK);

                    resolver.insert(ContactsContract.Data.CONTENT_URI, contentvalues);
                }

                // CUSTOM
                if (info.custom_ != null && !info.custom_.trim().equals("")) {
                    contentvalues.clear();
                    contentvalues.put(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, rawContactsId);
                    contentvalues.put(ContactsContract.CommonDataKinds.Phone.MIMETYPE,
                            ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
                    contentvalues.put(ContactsContract.CommonDataKinds.Phone.NUMBER, info.custom_);
                    contentvalues.put(ContactsContract.CommonDataKinds.Phone.TYPE,
                            ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM);

                    resolver.insert(ContactsContract.Data.CONTENT_URI, contentvalues);
                }

                // fax home
                if (info.faxhome_ != null && !info.faxhome_.trim().equals("")) {
                    contentvalues.clear();
                    contentvalues.put(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, rawContactsId);
                    contentvalues.put(ContactsContract.CommonDataKinds.Phone.MIMETYPE,
                            ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
                    contentvalues.put(ContactsContract.CommonDataKinds.Phone.NUMBER, info.faxhome_);
                    contentvalues.put(ContactsContract.CommonDataKinds.Phone.TYPE,
                            ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME);

                    resolver.insert(ContactsContract.Data.CONTENT_URI, contentvalues);
                }

                // pager
                if (info.pager_ != null && !info.pager_.trim().equals("")) {
                    contentvalues.clear();
                    contentvalues.put(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, rawContactsId);
                    contentvalues.put(ContactsContract.CommonDataKinds.Phone.MIMETYPE,
                            ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
                    contentvalues.put(ContactsContract.CommonDataKinds.Phone.NUMBER, info.pager_);
                    contentvalues.put(ContactsContract.CommonDataKinds.Phone.TYPE,
                            ContactsContract.CommonDataKinds.Phone.TYPE_PAGER);

                    resolver.insert(ContactsContract.Data.CONTENT_URI, contentvalues);
                }

                // fax work
                if (info.faxwork_ != null && !info.faxwork_.trim().equals("")) {
                    contentvalues.clear();
                    contentvalues.put(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, rawContactsId);
                    contentvalues.put(ContactsContract.CommonDataKinds.Phone.MIMETYPE,
                            ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
                    contentvalues.put(ContactsContract.CommonDataKinds.Phone.NUMBER, info.faxwork_);
                    contentvalues.put(ContactsContract.CommonDataKinds.Phone.TYPE,
                            ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK);

                    resolver.insert(ContactsContract.Data.CONTENT_URI, contentvalues);
                }

                // other phone
                if (info.otherPhone_ != null && !info.otherPhone_.trim().equals("")) {
                    contentvalues.clear();
                    contentvalues.put(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, rawContactsId);
                    contentvalues.put(ContactsContract.CommonDataKinds.Phone.MIMETYPE,
                            ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
                    contentvalues.put(ContactsContract.CommonDataKinds.Phone.NUMBER, info.otherPhone_);
                    contentvalues.put(ContactsContract.CommonDataKinds.Phone.TYPE,
                            ContactsContract.CommonDataKinds.Phone.TYPE_OTHER);

                    resolver.insert(ContactsContract.Data.CONTENT_URI, contentvalues);
                }

                // EMAIL
                if (info.customEmail_ != null && !info.customEmail_.trim().equals("")) {

                    // Emails follow the same pattern: one Email row per non-blank field, in the
                    // order custom, home, work, other, each with its own TYPE.
                    contentvalues.clear();
                    contentvalues.put(ContactsContract.CommonDataKinds.Email.RAW_CONTACT_ID, rawContactsId);
                    contentvalues.put(ContactsContract.CommonDataKinds.Email.MIMETYPE,
                            ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);
                    contentvalues.put(ContactsContract.CommonDataKinds.Email.DATA, info.customEmail_);
                    contentvalues.put(ContactsContract.CommonDataKinds.Email.TYPE,
                            ContactsContract.CommonDataKinds.Email.TYPE_CUSTOM);

                    resolver.insert(ContactsContract.Data.CONTENT_URI, contentvalues);
                }

                // EMAIL
                if (info.homeEmail_ != null && !info.homeEmail_.trim().equals("")) {

                    contentvalues.clear();
                    contentvalues.put(ContactsContract.CommonDataKinds.Email.RAW_CONTACT_ID, rawContactsId);
                    contentvalues.put(ContactsContract.CommonDataKinds.Email.MIMETYPE,
                            ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);
                    contentvalues.put(ContactsContract.CommonDataKinds.Email.DATA, info.homeEmail_);
                    contentvalues.put(ContactsContract.CommonDataKinds.Email.TYPE,
                            ContactsContract.CommonDataKinds.Email.TYPE_HOME);

                    resolver.insert(ContactsContract.Data.CONTENT_URI, contentvalues);
                }

                // EMAIL
                if (info.workEmail_ != null && !info.workEmail_.trim().equals("")) {

                    contentvalues.clear();
                    contentvalues.put(ContactsContract.CommonDataKinds.Email.RAW_CONTACT_ID, rawContactsId);
                    contentvalues.put(ContactsContract.CommonDataKinds.Email.MIMETYPE,
                            ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);
                    contentvalues.put(ContactsContract.CommonDataKinds.Email.DATA, info.workEmail_);
                    contentvalues.put(ContactsContract.CommonDataKinds.Email.TYPE,
                            ContactsContract.CommonDataKinds.Email.TYPE_WORK);

                    resolver.insert(ContactsContract.Data.CONTENT_URI, contentvalues);
                }

                // EMAIL
                if (info.otherEmail_ != null && !info.otherEmail_.trim().equals("")) {

                    contentvalues.clear();
                    contentvalues.put(ContactsContract.CommonDataKinds.Email.RAW_CONTACT_ID, rawContactsId);
                    contentvalues.put(ContactsContract.CommonDataKinds.Email.MIMETYPE,
                            ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);
                    contentvalues.put(ContactsContract.CommonDataKinds.Email.DATA, info.otherEmail_);
                    contentvalues.put(ContactsContract.CommonDataKinds.Email.TYPE,
                            ContactsContract.CommonDataKinds.Email.TYPE_OTHER);

                    resolver.insert(ContactsContract.Data.CONTENT_URI, contentvalues);
                }

                // Address
                if (info.homeAddress_ != null && !info.homeAddress_.trim().equals("")) {

                    // homeAddress_ goes into StructuredPostal.STREET with TYPE_HOME, while the
                    // readers in this class read addresses back from StructuredPostal.DATA.
                    contentvalues.clear();
                    contentvalues.put(ContactsContract.CommonDataKinds.StructuredPostal.RAW_CONTACT_ID, rawContactsId);
                    contentvalues.put(ContactsContract.CommonDataKinds.StructuredPostal.MIMETYPE,
                            ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE);
                    contentvalues.put(ContactsContract.CommonDataKinds.StructuredPostal.STREET, info.homeAddress_);
                    contentvalues.put(ContactsContract.CommonDataKinds.StructuredPostal.TYPE,
                            ContactsContract.CommonDataKinds.StructuredPostal.TYPE_HOME);

                    resolver.insert(ContactsContract.Data.CONTENT_URI, contentvalues);
                }

                // 生日
                if (info.birthday_ != null && info.birthday_.length() > 0) {
                    // Birthday and company are checked with length() > 0 instead of trim, so a
                    // value of only spaces is still written; birthday_ goes into DATA1 unchanged.
                    contentvalues.clear();
                    contentvalues.put(ContactsContract.CommonDataKinds.Event.RAW_CONTACT_ID, rawContactsId);
                    contentvalues.put(ContactsContract.CommonDataKinds.Event.MIMETYPE,
                            ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE);
                    contentvalues.put(ContactsContract.CommonDataKinds.Event.DATA1, info.birthday_);
                    contentvalues.put(ContactsContract.CommonDataKinds.Event.TYPE,
                            ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY);

                    resolver.insert(ContactsContract.Data.CONTENT_URI, contentvalues);
                }

                // 单位
                if (info.company_ != null && info.company_.length() > 0) {
                    // company_ is written as Organization.DATA with TYPE_WORK, the type that
                    // updateVcard selects on later.
                    contentvalues.clear();
                    contentvalues.put(ContactsContract.CommonDataKinds.Organization.RAW_CONTACT_ID, rawContactsId);
                    contentvalues.put(ContactsContract.CommonDataKinds.Organization.MIMETYPE,
                            ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE);
                    contentvalues.put(ContactsContract.CommonDataKinds.Organization.DATA, info.company_);
                    contentvalues.put(ContactsContract.CommonDataKinds.Organization.TYPE,
                            ContactsContract.CommonDataKinds.Organization.TYPE_WORK);

                    resolver.insert(ContactsContract.Data.CONTENT_URI, contentvalues);
                }

                // 备注
                if (info.note != null && !info.note.trim().equals("")) {
                    contentvalues.clear();
                    // The note row is written only for a non-blank note, with no type column.
                    contentvalues.put(ContactsContract.CommonDataKinds.Note.RAW_CONTACT_ID, rawContactsId);
                    contentvalues.put(ContactsContract.CommonDataKinds.Note.MIMETYPE,
                            ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE);
                    contentvalues.put(ContactsContract.CommonDataKinds.Note.NOTE, info.note);

                    resolver.insert(ContactsContract.Data.CONTENT_URI, contentvalues);
                }
            }
        }

        if (isSuccess) {
            Log.e("FHVcardUtil", " updateVcard  success");
            // The long id is cast to int, so an id above Integer.MAX_VALUE would wrap to a
            // different number.
            return (int) rawContactsId;
        } else {
            Log.e("FHVcardUtil", " updateVcard  error");
            return -1;
        }

    }

    public static boolean deleteVcardByid(Context context, String id) {
        ContentResolver resolver = context.getContentResolver();

        // A null id returns false before any delete is attempted.
        if (id == null) {
            return false;
        }

        // Delete the person row
        int result = resolver.delete(Contacts.People.CONTENT_URI, Contacts.People._ID + "=?",
                new String[] {
                    id
                });

        // Deletes through the older android.provider.Contacts.People table by People._ID. delete
        // returns a row count, so deleting zero rows still returns true.
        if (result < 0) {
            return false;
        }
        return true;
    }
    
    public static boolean updateVcard(Context context, PhoneVcards info) {
        // Fails early when id is null or no raw contact has that id; the same lookup is then
        // repeated to get the value used below.
        if (info == null || info.id == null
                || queryForContactId(context.getContentResolver(), info.id) == -1) {
            FHLog.e("FHVcardUtil", " updateVcard  error");
            return false;
        }

        boolean isSuccess = true;
        ContentResolver resolver = context.getContentResolver();

        // 由raw contact id查出联系人id
        long rawContactsId = queryForContactId(resolver, info.id);

        // rawContactsId holds the contact id that queryForContactId maps info.id to, and every
        // operation below selects Data rows by that contact id.
        try {
            ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
            // modify the name
            if (info.name_ != null && !info.name_.trim().equals("")) {
                // Each non-blank field adds one update; fields that are null or blank keep their
                // stored values, so this method cannot clear a field.
                ops.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
                        .withSelection(Data.CONTACT_ID + "=? AND " + Data.MIMETYPE + "=?",
                                new String[] {"" + rawContactsId, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE})
                        .withValue(StructuredName.DISPLAY_NAME, info.name_)
                        .build());
            }

            // modify the group
            if (info.groupId != null && !info.groupId.trim().equals("")) {
                // The group change rewrites every membership row of the contact, in the same way
                // moveVCardToGroup does.
                ops.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
                        .withSelection(Data.CONTACT_ID + "=? AND " + Data.MIMETYPE + "=?",
                                new String[] {"" + rawContactsId, ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE})
                        .withValue(ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID, FHNumberUtil.parseToInt(info.groupId))
                        .build());
            }
            
            // modify the note
            if (info.note != null && !info.note.trim().equals("")) {
                ops.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
                        .withSelection(Data.CONTACT_ID + "=? AND " + Data.MIMETYPE + "=?",
                                new String[] {"" + rawContactsId, ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE})
                        .withValue(ContactsContract.CommonDataKinds.Note.NOTE, info.note)
                        .build());
            }

            // modify the phone
            if (info.phone_ != null && !info.phone_.trim().equals("")) {
                // Phone updates select by contact id, MIME type and TYPE and write Phone.DATA; a
                // type the contact has no row for is not created, so setting work_ on a contact
                // with only a mobile number changes nothing.
                ops.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
                        .withSelection(Data.CONTACT_ID + "=? AND " + Data.MIMETYPE + "=? AND " + ContactsContract.CommonDataKinds.Phone.TYPE + "=?",
                                new String[] {"" + rawContactsId, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, "" + Phone.TYPE_HOME})
                        .withValue(ContactsContract.CommonDataKinds.Phone.DATA, info.phone_)  
                        .build());
            }

            // modify the phone
            if (info.mobile_ != null && !info.mobile_.trim().equals("")) {
                ops.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
                        .withSelection(Data.CONTACT_ID + "=? AND " + Data.MIMETYPE + "=? AND " + ContactsContract.CommonDataKinds.Phone.TYPE + "=?",
                                new String[] {"" + rawContactsId, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, "" + Phone.TYPE_MOBILE})
                        .withValue(ContactsContract.CommonDataKinds.Phone.DATA, info.mobile_)
                        .build());
            }

            // modify the phone
            if (info.work_ != null && !info.work_.trim().equals("")) {
                ops.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
                        .withSelection(Data.CONTACT_ID + "=? AND " + Data.MIMETYPE + "=? AND " + ContactsContract.CommonDataKinds.Phone.TYPE + "=?",
                                new String[] {"" + rawContactsId, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, "" + Phone.TYPE_WORK})
                        .withValue(ContactsContract.CommonDataKinds.Phone.DATA, info.work_)
                        .build());
            }

            // modify the phone
            if (info.custom_ != null && !info.custom_.trim().equals("")) {
                ops.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
                        .withSelection(Data.CONTACT_ID + "=? AND " + Data.MIMETYPE + "=? AND " + ContactsContract.CommonDataKinds.Phone.TYPE + "=?",
                                new String[] {"" + rawContactsId, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, "" + Phone.TYPE_CUSTOM})
                        .withValue(ContactsContract.CommonDataKinds.Phone.DATA, info.custom_)
                        .build());
            }

            // modify the phone
            if (info.faxwork_ != null && !info.faxwork_.trim().equals("")) {
                ops.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
                        .withSelection(Data.CONTACT_ID + "=? AND " + Data.MIMETYPE + "=? AND " + ContactsContract.CommonDataKinds.Phone.TYPE + "=?",
                                new String[] {"" + rawContactsId, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, "" + Phone.TYPE_FAX_WORK})
                        .withValue(ContactsContract.CommonDataKinds.Phone.DATA, info.faxwork_)
                        .build());
            }

            // modify the phone
            if (info.faxhome_ != null && !info.faxhome_.trim().equals("")) {
                ops.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
                        .withSelection(Data.CONTACT_ID + "=? AND " + Data.MIMETYPE + "=? AND " + ContactsContract.CommonDataKinds.Phone.TYPE + "=?",
                                new String[] {"" + rawContactsId, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, "" + Phone.TYPE_FAX_HOME})
                        .withValue(ContactsContract.CommonDataKinds.Phone.DATA, info.faxhome_)
                        .build());
            }

            // modify the phone
            if (info.pager_ != null && !info.pager_.trim().equals("")) {
                ops.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
                        .withSelection(Data.CONTACT_ID + "=? AND " + Data.MIMETYPE + "=? AND " + ContactsContract.CommonDataKinds.Phone.TYPE + "=?",
                                new String[] {"" + rawContactsId, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, "" + Phone.TYPE_PAGER})
                        .withValue(ContactsContract.CommonDataKinds.Phone.DATA, info.pager_)
                        .build());
            }

            // modify the phone
            if (info.otherPhone_ != null && !info.otherPhone_.trim().equals("")) {
                ops.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
                        .withSelection(Data.CONTACT_ID + "=? AND " + Data.MIMETYPE + "=? AND " + ContactsContract.CommonDataKinds.Phone.TYPE + "=?",
                                new String[] {"" + rawContactsId, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, "" + Phone.TYPE_OTHER})
                        .withValue(ContactsContract.CommonDataKinds.Phone.DATA, info.otherPhone_)
                        .build());
            }
            
            // modify the email
            if (info.customEmail_ != null && !info.customEmail_.trim().equals("")) {
                // Email updates use the same selection pattern with Email.TYPE and write
                // Email.DATA, again changing only rows that already exist.
                ops.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
                        .withSelection(Data.CONTACT_ID + "=? AND " + Data.MIMETYPE + "=? AND " + ContactsContract.CommonDataKinds.Email.TYPE + "=?",
                                new String[] {"" + rawContactsId, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE, "" + Email.TYPE_CUSTOM})
                        .withValue(ContactsContract.CommonDataKinds.Email.DATA, info.customEmail_)
                        .build());
            }

            // modify the email
            if (info.homeEmail_ != null && !info.homeEmail_.trim().equals("")) {
                ops.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
                        .withSelection(Data.CONTACT_ID + "=? AND " + Data.MIMETYPE + "=? AND " + ContactsContract.CommonDataKinds.Email.TYPE + "=?",
                                new String[] {"" + rawContactsId, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE, "" + Email.TYPE_HOME})
                        .withValue(ContactsContract.CommonDataKinds.Email.DATA, info.homeEmail_)
                        .build());
            }

            // modify the email
            if (info.workEmail_ != null && !info.workEmail_.trim().equals("")) {
                ops.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
                        .withSelection(Data.CONTACT_ID + "=? AND " + Data.MIMETYPE + "=? AND " + ContactsContract.CommonDataKinds.Email.TYPE + "=?",
                                new String[] {"" + rawContactsId, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE, "" + Email.TYPE_WORK})
                        .withValue(ContactsContract.CommonDataKinds.Email.DATA, info.workEmail_)
                        .build());
            }

            // modify the email
            if (info.otherEmail_ != null && !info.otherEmail_.trim().equals("")) {
                ops.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
                        .withSelection(Data.CONTACT_ID + "=? AND " + Data.MIMETYPE + "=? AND " + ContactsContract.CommonDataKinds.Email.TYPE + "=?",
                                new String[] {"" + rawContactsId, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE, "" + Email.TYPE_OTHER})
                        .withValue(ContactsContract.CommonDataKinds.Email.DATA, info.otherEmail_)
                        .build());
            }

            // modify the address
            if (info.homeAddress_ != null && !info.homeAddress_.trim().equals("")) {
                // The address update writes FORMATTED_ADDRESS on this contact's TYPE_HOME postal
                // rows.
                ops.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
                        .withSelection(Data.CONTACT_ID + "=? AND " + Data.MIMETYPE + "=? AND " + ContactsContract.CommonDataKinds.StructuredPostal.TYPE + "=?",
                                new String[] {"" + rawContactsId, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE, "" + StructuredPostal.TYPE_HOME})
                        .withValue(ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS, info.homeAddress_)
                        .build());
            }

            // 修改生日
            if (info.birthday_ != null && info.birthday_.length() > 0) {
                // Birthday rows are selected with the literal TYPE "3" and the value is written
                // into START_DATE.
                ops.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
                        .withSelection(Data.CONTACT_ID + "=? AND " + Data.MIMETYPE + "=? AND " + ContactsContract.CommonDataKinds.Event.TYPE + "=?",
                                new String[] {"" + rawContactsId, ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE, "3"})
                        .withValue(ContactsContract.CommonDataKinds.Event.START_DATE, info.birthday_)
                        .build());
            }

            if (info.company_ != null && info.company_.length() > 0) {
                // The company update matches only Organization rows of TYPE_WORK, the type
                // insertVcardForGroup writes.
                ops.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
                        .withSelection(Data.CONTACT_ID + "=? AND " + Data.MIMETYPE + "=? AND " + ContactsContract.CommonDataKinds.Organization.TYPE + "=?",
                                new String[] {"" + rawContactsId, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE, "" + Organization.TYPE_WORK})
                        .withValue(ContactsContract.CommonDataKinds.Organization.DATA, info.company_)
                        .build());
            }
            
            // All updates go in one applyBatch call; any exception logs and returns false, while
            // an empty batch or one that matched no rows returns true.
            resolver.applyBatch(ContactsContract.AUTHORITY, ops);
        } catch (Exception e) {
            FHLog.e("FHVcardUtil", " updateVcard  error");
            return false;
        }

        return isSuccess;
    }

    // 得到组
    public static ArrayList<PhoneVcardGroup> getVcardGroups(Context context) {
        ArrayList<PhoneVcardGroup> vcard_values = new ArrayList<PhoneVcardGroup>();
        ContentResolver resolver = context.getContentResolver();
        // The projection order fixes the indexes read below: 0 is TITLE, 1 is _ID, 2 is SYSTEM_ID
        // and 3 is DELETED.
        Cursor cursor = resolver.query(ContactsContract.Groups.CONTENT_URI,
                new String[] {
                        ContactsContract.Groups.TITLE, ContactsContract.Groups._ID,
                        ContactsContract.Groups.SYSTEM_ID,
                        ContactsContract.Groups.DELETED
                }, null, null, null);

        int count = cursor.getCount();
        for (int i = 0; i < count; i++) {
            PhoneVcardGroup vcard = new PhoneVcardGroup();
            cursor.moveToPosition(i);
            String id = cursor.getString(1);
            String name = cursor.getString(0);
            String isSystem = cursor.getString(2);
            String delete = cursor.getString(3);
            // 得到id和名字

            vcard.id_ = id;
            vcard.name_ = name;
            vcard.delete = delete;

            // A non-empty SYSTEM_ID marks the group as system and, when the title is empty,
            // SYSTEM_ID is used as its name.
            if (isSystem != null && isSystem.length() > 0) {
                vcard.isSystem = true;
                if (TextUtils.isEmpty(vcard.name_)) {
                    vcard.name_ = isSystem;
                }
            } else {
                vcard.isSystem = false;
            }

            // Groups that still have no name, or whose DELETED text is "1", are left out; for
            // example a row with an empty title, id 7, no SYSTEM_ID and DELETED "0" is dropped.
            if (vcard.name_ == null || vcard.name_.length() <= 0
                    || vcard.delete.equals("1")) {
                continue;
            }

            vcard_values.add(vcard);
        }

        cursor.close();
        return vcard_values;
    }

    public static int InsertVcardGroup(Context context, String groupName,
            int groupType) {
        // A null or empty name returns -1 without touching the provider.
        if (groupName == null || groupName.length() <= 0) {
            Log.e("FHVcardUtil:", "insertVcardGroup  error");
            return -1;
        }

        ContentValues contentvalues = new ContentValues();
        ContentResolver resolver = context.getContentResolver();

        contentvalues.put(ContactsContract.Groups.TITLE, groupName);

        // groupType 0 also writes the name into SYSTEM_ID, which getVcardGroups and
        // needUpdateVCard read as a system group; any other type leaves SYSTEM_ID unset.
        if (groupType == 0) {
            contentvalues.put(ContactsContract.Groups.SYSTEM_ID,
                    groupName);
        }

        Uri uri = resolver.insert(ContactsContract.Groups.CONTENT_URI,
                contentvalues);
        // parseId reads the new Groups._ID from the returned Uri; the long is cast to int for the
        // caller.
        long groupId = ContentUris.parseId(uri);

        Log.e("FHVcardUtil:", String.valueOf(groupId));

        return (int) groupId;
    }

    public static boolean deleteVcardGroupById(Context context, String id) {
        ContentResolver resolver = context.getContentResolver();

        if (id == null) {
            return false;
        }
        
        // A parsed value of -1 returns false before the delete is attempted.
        long groupId = FHNumberUtil.parseToLong(id, -1);
        if (-1 == groupId) {
            return false;
        }

        // The delete targets the group's own Uri, so no selection is needed.
        Uri uri = ContentUris.withAppendedId(ContactsContract.Groups.CONTENT_URI,
                groupId);
        int ret = resolver.delete(uri, null, null);
        // Only a negative count would return false, so deleting zero rows still returns true.
        if (ret < 0) {
            return false;
        }
        return true;
    }

    public static boolean updateVcardGroupById(Context context, String groupId,
            String newGroupName, int newGroupType) {
        ContentResolver contentResolver = context.getContentResolver();
        // needUpdateVCard runs first and scans every group; when neither name nor type differs,
        // false is returned without an update.
        if (!needUpdateVCard(contentResolver, groupId, newGroupName,
                newGroupType)) {
            return false;
        }
        
        // An empty new name is refused even when needUpdateVCard reported a change.
        if (TextUtils.isEmpty(newGroupName)) {
            return false;
        }

        ContentValues contentvalues = new ContentValues();
        contentvalues.put(ContactsContract.Groups.TITLE, newGroupName);

        // Type 0 writes the name to SYSTEM_ID; any other type sets it to an empty string, which
        // needUpdateVCard and getVcardGroups both read as not system.
        if (newGroupType == 0) {
            contentvalues.put(ContactsContract.Groups.SYSTEM_ID,
                    newGroupName);
        } else {
            contentvalues.put(ContactsContract.Groups.SYSTEM_ID, "");
        }

        // Long.parseLong throws NumberFormatException for a non-numeric groupId; needUpdateVCard
        // returns true in that case whenever a new name is given, so the exception is reached.
        Uri uri = ContentUris.withAppendedId(ContactsContract.Groups.CONTENT_URI,
                Long.parseLong(groupId));
        int ret = contentResolver.update(uri, contentvalues, null, null);
        // Only an update that changed at least one row counts as success.
        if (ret <= 0) {
            return false;
        } else {
            return true;
        }
    }

    private static boolean needUpdateVCard(ContentResolver contentResolver,
            String groupId, String newGroupName, int newGroupType) {
        // The starting values describe a group that is not found: no old name and type 1.
        String oldGroupName = null;
        int oldGroupType = 1;
        Cursor cursor = contentResolver.query(ContactsContract.Groups.CONTENT_URI,
                new String[] {
                        ContactsContract.Groups.TITLE, ContactsContract.Groups._ID,
                        ContactsContract.Groups.SYSTEM_ID
                }, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Ids are compared as decimal text, so groupId "07" never equals "7" and is
                // treated as not found.
                int gid = cursor.getInt(cursor.getColumnIndex(ContactsContract.Groups._ID));
                if (groupId.equals(""+gid)) {
                    oldGroupName = cursor.getString(cursor.getColumnIndex(ContactsContract.Groups.TITLE));
                    String systemId = cursor.getString(cursor.getColumnIndex(ContactsContract.Groups.SYSTEM_ID));
                    // A non-empty SYSTEM_ID gives old type 0, the same rule updateVcardGroupById
                    // uses when it writes.
                    if (!TextUtils.isEmpty(systemId)) {
                        oldGroupType = 0;
                    }
                    break;
                }
            }
            
            cursor.close();
        }
        
        // True when the names differ in either direction or the types differ. For example, old
        // ("Friends", 1) against new ("Friends", 1) gives false, against ("Friends", 0) gives
        // true, and a group not found with new name "Work" gives true through the second test.
        return (!TextUtils.isEmpty(oldGroupName) && !oldGroupName.equals(newGroupName))
                || (!TextUtils.isEmpty(newGroupName) && !newGroupName.equals(oldGroupName))
                || oldGroupType != newGroupType;
    }
}
