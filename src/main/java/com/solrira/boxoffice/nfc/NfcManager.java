/*
 * Bridges Android NFC events to the app as NfcTag objects handed to one NfcDelegate. onResume puts
 * the activity's adapter into reader mode for NFC-A tags. Each discovered tag is checked by
 * reading block 0 of sector 0 with the default key, and only when that block contains the tag's
 * UID is an NfcTagReadOnly passed to cardDetected via App.instance.runOnMain. onNewIntent reports
 * an NfcTagReadOnly for any intent carrying a tag, without that check. onPause turns reader mode
 * off again, and tags arriving before setNfcDelegate are dropped.
 */
package com.solrira.boxoffice.nfc;

import android.app.Activity;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.MifareClassic;
import android.os.Bundle;
import android.util.Log;

import com.solrira.boxoffice.App;
import com.solrira.boxoffice.R;
import com.solrira.boxoffice.nfcexternal.Utils;
import com.ralvelor.nfclib.CardType;
import com.ralvelor.nfclib.NxpNfcLib;
import com.ralvelor.nfclib.classic.ClassicFactory;
import com.ralvelor.nfclib.classic.IMFClassicEV1;
import com.ralvelor.nfclib.desfire.DESFireFactory;
import com.ralvelor.nfclib.desfire.IDESFireEV1;
import com.ralvelor.nfclib.exceptions.NxpNfcLibException;
import com.ralvelor.nfclib.utils.Utilities;

import java.security.MessageDigest;
import java.util.Arrays;

public class NfcManager {
    static String packageKey ="YOUR_TAPLINX_PACKAGE_KEY";
    /**
     * Passed unchanged to the NfcTagClassicEV1 and NfcTagDesFireEv1 constructors.
     */
    private String companyKey;
    private IDESFireEV1 desFireEV1;
    private NxpNfcLib libInstance = null;
    private NfcDelegate nfcDelegate;
    private IMFClassicEV1 mifareClassicEv1 = null;

    public NfcManager(String companyKey) {
        this.companyKey =  companyKey;
    }

    /**
     * Drops the tag silently when no delegate is set; otherwise it calls the delegate
     * synchronously on the current thread.
     */
    protected void cardDetected(NfcTag nfcTag) {
        if(nfcDelegate != null) {
            nfcDelegate.tagDetected(nfcTag);
        }
    }

    /**
     * Replaces any earlier delegate; passing null stops delivery.
     */
    public void setNfcDelegate(NfcDelegate nfcDelegate) {
        this.nfcDelegate = nfcDelegate;
    }

    // Activity LifeCycle Method
    public void onCreate(Activity activity)
    {
        initializeLibrary(activity);
    }

    private void initializeLibrary(Activity activity) {
    }


    // Activity LifeCycle Method
    public void onNewIntent(Intent intent)
    {
        // Only the tag UID is used; no card type detection or sector check happens here, unlike
        // the reader-mode path in onResume.
        Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        if(tag!=null){
            cardDetected(new NfcTagReadOnly(tag.getId()));
        }
    }

    private void cardLogic(Intent intent)
    {
        if (libInstance==null)
        {
            return;
        }

        Log.e("NFC-log","card logic");
        CardType cardType =  CardType.UnknownCard;

        try
        {
            cardType = libInstance.getCardType(intent);
        } catch (NxpNfcLibException e) {
            e.printStackTrace();
        } catch(Exception e){
        }

        // Unknown cards take the same path as MIFARE Classic ones, and that includes the case
        // where getCardType throws and cardType keeps its UnknownCard default. Card types without
        // a case are ignored.
        switch (cardType)
        {
            case UnknownCard:
                Log.e("NFC-log","UNRECOGNISED classic ev1");
                handleMifareClassic(intent);
                break;
            case MIFAREClassicEV1:
                Log.e("NFC-log","classic ev1");
                handleMifareClassic(intent);
                break;
            case DESFireEV1:

                desFireEV1 = DESFireFactory.getInstance().getDESFire(libInstance.getCustomModules());
                try {
                    cardDetected(new NfcTagDesFireEv1(desFireEV1, companyKey));
                }catch (Throwable throwable){
                    Log.e("nfc-log", "e", throwable);
                    showMessage(App.getContext().getString(R.string.unknown_error_tap_again), 't');
                }
                break;
            case MIFAREClassic:
                Log.e("NFC-log","old classic");
                handleMifareClassic(intent);
                break;
            case NTag213:
                if(intent.hasExtra(NfcAdapter.EXTRA_TAG)){
                    Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);

                    NfcTagReadOnly nfcTagReadOnly = new NfcTagReadOnly(tag.getId());
                    cardDetected(nfcTagReadOnly);
                    Log.e("nfc-log","ntag213 card id:"+ Utilities.dumpBytes(tag.getId()));
                }

                break;

        }

    }

    /**
     * Any failure while wrapping the tag or building NfcTagClassicEV1 is logged and passed to
     * showMessage instead of propagating to the caller.
     */
    private void handleMifareClassic(Intent intent)
    {
        if(intent.hasExtra(NfcAdapter.EXTRA_TAG)){
            Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
            if(tag!=null){
                try{
                    MifareClassic mifareClassic = MifareClassic.get(tag);
                    mifareClassicEv1 = ClassicFactory.getInstance().getClassicEV1(mifareClassic);
                    cardDetected(new NfcTagClassicEV1(mifareClassicEv1, companyKey));
                }catch (Throwable throwable){
                    Log.e("nfc-log", "e", throwable);
                    showMessage(App.getContext().getString(R.string.unknown_error_tap_again), 't');
                }
            }
        }
    }

    private void onCardNotSupported(Tag tag)
    {
    }

    private void handleJavaCard(Intent intent) {
        if(intent.hasExtra(NfcAdapter.EXTRA_TAG)){
            Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);

            try {
                Log.d("NFC-log", "ID:: "+ Utilities.dumpBytes(tag.getId()));

                IsoDep isoDep = IsoDep.get(tag);
                isoDep.connect();
                isoDep.transceive(Utils.getStringInHexBytes("00 A4 04 00 00"));
                byte[] response = isoDep.transceive(Utils.getStringInHexBytes("80 CA 9F 7F 00"));
                isoDep.close();
                // 6 bytes of the response identify the card
                byte[] bytes = Arrays.copyOfRange(response,15,21);

                cardDetected(new NfcTagReadOnly(bytes));
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    private byte[] generateKey(String input)
    {
        try
        {
            byte[] key = input.getBytes("UTF-8");
            MessageDigest sha = MessageDigest.getInstance("SHA-1");
            key = sha.digest(key);
            key = Arrays.copyOf(key, 16); // use only first 128 bit
            return  key;
        }
        catch (Exception e)
        {
        }
        return null;
    }

    //Activity LifeCycle method
    public void onPause(Activity activity){
        // Exceptions are swallowed, e.g. when getDefaultAdapter returns null on a device without
        // NFC, so pausing never fails.
        try{
            NfcAdapter nfcAdapter=NfcAdapter.getDefaultAdapter(activity);
            nfcAdapter.disableReaderMode(activity);
        }catch(Exception e){

        }

    }

    // Activity LifeCycle method
    public void onResume(Activity activity){
        try {
              NfcAdapter nfcAdapter=NfcAdapter.getDefaultAdapter(activity);
              Bundle options = new Bundle();
              // Sets the delay in milliseconds between Android's checks that the tag is still in
              // the field.
              options.putInt(NfcAdapter.EXTRA_READER_PRESENCE_CHECK_DELAY, 125);
              // Android calls onTagDiscovered outside the UI thread, so the delegate call is
              // handed to App.instance.runOnMain. FLAG_READER_SKIP_NDEF_CHECK stops Android from
              // probing for NDEF data first, and only NFC-A tags are polled.
              nfcAdapter.enableReaderMode(activity, new NfcAdapter.ReaderCallback() {
                  @Override
                  public void onTagDiscovered(Tag tag) {

                      if(tag!=null) {
                          // Built before the check, but delivered only if block 0 passes it.
                          NfcTag nfcTag = new NfcTagReadOnly(tag.getId());

                          // The connection is closed whatever the check finds.
                          try (MifareClassic nfcClassic = MifareClassic.get(tag)) {
                              nfcClassic.connect();
                              // Sector 0 is opened with the factory default key A; any exception
                              // from authenticating or reading ends in the catch and the tag is
                              // ignored.
                              nfcClassic.authenticateSectorWithKeyA(0, MifareClassic.KEY_DEFAULT);

                              byte[] block0 = nfcClassic.readBlock(0);
                              String sectionStr = Utils.toHexString(block0);

                              // block 0 must contain the tag's UID
                              if(!sectionStr.contains(Utils.toHexString(tag.getId()))){
                                  return;
                              }

                          } catch (Exception e) {
                              e.printStackTrace();
                              return;
                          }

                          App.instance.runOnMain(() -> {

                              cardDetected(nfcTag);
                          });

                      }
                  }
              }, NfcAdapter.FLAG_READER_NFC_A | NfcAdapter.FLAG_READER_SKIP_NDEF_CHECK, options);
        }catch(Exception e){
            // With no NFC adapter, getDefaultAdapter returns null and the resulting exception is
            // only printed, leaving reader mode off.
            e.printStackTrace();
        }
    }

    /**
     * Logs at error level; being protected, it can be overridden to show the message to the user.
     */
    protected void showMessage(String message,char background)
    {
        Log.e("NFC-log",message);
    }

}
