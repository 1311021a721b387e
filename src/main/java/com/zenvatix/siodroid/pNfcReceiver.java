/*
 * Reads NFC tags delivered to this activity by intent and shows the tag UID and any NDEF text
 * content as toasts. onCreate and onNewIntent both pass the intent to readFromIntent, and
 * onNewIntent runs treatAsNewTag first. treatAsNewTag rebuilds the Tag through patchTag, then
 * classifies MIFARE Classic support from the tech list or the SAK byte. patchTag copies the Tag
 * through a Parcel, rewrites its per-technology extras and recreates it from the same field
 * layout.
 */
package com.zenvatix.siodroid;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.MifareClassic;
import android.nfc.tech.NfcA;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.List;

public class pNfcReceiver extends AppCompatActivity {

    NfcAdapter nfcAdapter  ;
    PendingIntent pendingIntent ;

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
 
        nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        if (nfcAdapter == null){
            Toast.makeText(this, "This device doesn't support NFC.", Toast.LENGTH_LONG).show();
            finish();
        }
        // The intent targets this same activity with FLAG_ACTIVITY_SINGLE_TOP, so a tag arriving
        // while it is on top goes to onNewIntent instead of starting a new instance.
        pendingIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
 
        readFromIntent(getIntent()); 
    }
 
    @Override
    public void onNewIntent(Intent intent) {
        // Runs before readFromIntent, so the UID toast is queued ahead of any content toast.
        treatAsNewTag(intent, this);
        readFromIntent(intent);
    }
        
   public static int treatAsNewTag(Intent intent, Context context) {
	// -4 is returned for any action other than ACTION_TECH_DISCOVERED, and otherwise the value
	// comes from checkMifareClassicSupport on the patched tag.
	int mifare = -4;
    if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(intent.getAction())) {
    	
        Tag tag = (Tag)intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);

        tag = patchTag(tag);

        String tagInfo = "";

        tagInfo += " (UID: " + byte2HexString(tag.getId());
        Toast.makeText(context, tagInfo + ")", Toast.LENGTH_LONG).show();
        mifare = checkMifareClassicSupport(tag, context);
    }
    
    return mifare;
}

	/**
	 * Returns -3 for a null tag or context, 0 when the tech list names MifareClassic, -1 when the
	 * SAK has bits 3 and 4 both set, and -2 for every other SAK.
	 */
	public static int checkMifareClassicSupport(Tag tag, Context context) {
		if (tag == null || context == null) {
			return -3;
		}

		List<String> techList = Arrays.asList(tag.getTechList());

		if (techList.contains(MifareClassic.class.getName())) {
			return 0;
		} else {
			byte sak = (byte)NfcA.get(tag).getSak();
			// Example: SAK 0x18 has bit 1 clear and bits 3 and 4 set, giving -1. SAK 0x08 has bit
			// 4 clear and falls through to -2, and any SAK with bit 1 set returns -2 at once.
			int mifareType = (sak >> 1) & 1;
			if(mifareType == 1) {
				return -2;
			}
			mifareType = (sak >> 3) & 1;
			if(mifareType == 1) {
				mifareType = (sak >> 4) & 1;
				if(mifareType == 1) {
					return -1;
				}
			}
			return -2;
		}
	}
	 
	/**
	 * Each byte is masked with 0xFF so negative bytes print as two uppercase hex digits, e.g.
	 * {0x04, (byte)0xA1} gives "04A1"; a null array gives "".
	 */
	public static String byte2HexString(byte[] bytes) {
		StringBuilder builder = new StringBuilder();

		if (bytes != null) {
			final int size = bytes.length;

			for (int i = 0; i < size; i++) {
				builder.append(String.format("%02X", Byte.valueOf(bytes[i]) & 0xFF));
			}
		}

		return builder.toString();
	}

	// Merges the SAK values of all NfcA entries and gives MifareClassic the NfcA extras when missing
	public static Tag patchTag(Tag oTag) {
		if (oTag == null) {
			return null;
		}

		// Get the technologies
		String[] sTechList = oTag.getTechList();
		
		boolean modified = false; 
		short newSAK = 0;
		boolean isSakConsistent = true;
	
		
		// Look for NfcA technology
		int nfcaIdx = -1;
		// Prepare a slot for Mifare technology
		int mifareIdx = -1;

		// The Tag is serialised and read back in the field order Tag.writeToParcel uses: id, tech
		// ids, extras bundles, service handle, mock flag and, for non-mock tags, the binder.
		Parcel oParcel = Parcel.obtain();
		oTag.writeToParcel(oParcel, 0);
		oParcel.setDataPosition(0);

		// cf {@link Tag#Tag(byte[] id, int[] techList, Bundle[] techListExtras, int
		// serviceHandle, long cookie)}
		// in Android SDK.
		int len = oParcel.readInt();
		byte[] id = new byte[0];
		if (len >= 0) {
			id = new byte[len];
			oParcel.readByteArray(id);
		}
		int[] mTechList = new int[oParcel.readInt()];
		oParcel.readIntArray(mTechList);
		Bundle[] mTechExtras = oParcel.createTypedArray(Bundle.CREATOR);
		int serviceHandle = oParcel.readInt();
		int isMock = oParcel.readInt();
		IBinder tagService;
		if (isMock == 0) {
			tagService = oParcel.readStrongBinder();
		} else {
			tagService = null;
		}
		oParcel.recycle();

		for (int idx = 0; idx < sTechList.length; idx++) {
			if (sTechList[idx].equals(NfcA.class.getName())) {
				if (nfcaIdx == -1) {
					nfcaIdx = idx;
				}
				if (mTechExtras[idx] != null && mTechExtras[idx].containsKey("sak")) {
					newSAK |= mTechExtras[idx].getShort("sak");
					// Stays true only when the SAK came from the first NfcA entry; a SAK in any
					// later NfcA entry sets it false, since no later index equals nfcaIdx.
					isSakConsistent = (nfcaIdx == idx);
				}
			} else if (sTechList[idx].equals(MifareClassic.class.getName())) {
				mifareIdx = idx;
			}
		}

		// Example: NfcA entries with SAK 0x08 and 0x10 merge by OR into 0x18, which is written
		// into the first NfcA bundle.
		if (!isSakConsistent) {
			mTechExtras[nfcaIdx].putShort("sak", newSAK);
			modified = true;
		}

		// A MifareClassic entry without extras gets the first NfcA bundle itself, the same object.
		if (nfcaIdx != -1 && mifareIdx != -1 && mTechExtras[mifareIdx] == null) {
			mTechExtras[mifareIdx] = mTechExtras[nfcaIdx];
			modified = true;
		}

		if (!modified) {
			return oTag;
		}

		// Re-create the Tag object
		oParcel = Parcel.obtain();
		// Writes mirror the reads above field for field, because Tag.CREATOR reads them back in
		// that order.
		oParcel.writeInt(id.length);
		oParcel.writeByteArray(id);
		oParcel.writeInt(mTechList.length);
		oParcel.writeIntArray(mTechList);
		oParcel.writeTypedArray(mTechExtras, 0);
		oParcel.writeInt(serviceHandle);
		oParcel.writeInt(isMock);
		if (isMock == 0) {
			oParcel.writeStrongBinder(tagService);
		}
		oParcel.setDataPosition(0);

		Tag oNewTag = Tag.CREATOR.createFromParcel(oParcel);
		oParcel.recycle();

		return oNewTag ;
	}






 
    private void readFromIntent(Intent intent) {
        String action = intent.getAction();
        if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(action)
                || NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)
                || NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)) {
            // For tags without NDEF data this extra is absent, msgs stays null and buildTagViews
            // returns without a toast.
            Parcelable[] rawMsgs = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
            NdefMessage[] msgs = null;
            if (rawMsgs != null){
                msgs = new NdefMessage[rawMsgs.length];
                for(int i = 0 ; i < rawMsgs.length ; i++){
                    msgs[i] = (NdefMessage) rawMsgs[i];
                }                
            }
            buildTagViews(msgs);
        }
     
    }
        
    private void buildTagViews(NdefMessage[] msgs) {
        if (msgs == null || msgs.length == 0){return; }

        String text = "";

        // Only the first record of the first message is decoded, and only when it is a well-known
        // Text record.
        NdefRecord record = msgs[0].getRecords()[0];
        if (record.getTnf() != NdefRecord.TNF_WELL_KNOWN
                || !Arrays.equals(record.getType(), NdefRecord.RTD_TEXT)) {return; }
        byte[] payload =    record.getPayload();
        // In the Text record status byte, the low six bits give the language code length and bit 7
        // selects UTF-16. Payloads too short for that code are rejected. Example: 0x02 'e' 'n' 'H'
        // 'i' starts the text at offset 3 with length 2, reading "Hi".
        if (payload.length == 0 || (payload[0] & 0x3F) + 1 > payload.length) {return; }
        String textEncoding = ((payload[0] & 128)==0) ? "UTF-8" : "UTF-16";
        int languageCodeLength = payload[0] & 0x3F;
        try {
            text = new String(payload, languageCodeLength+1,
                    payload.length - languageCodeLength-1,textEncoding );
        } catch (UnsupportedEncodingException e) {
            // On an unsupported encoding the error is logged and the toast shows empty text.
            Log.e("UnsupportedEncoding", e.toString());
        }
        Toast.makeText(this, "NFC Content: " + text, Toast.LENGTH_LONG).show();
    }

}
