/*
 * Connects the framework's billing manager to the billing client and reports every outcome back
 * through BillingManager's static fire methods. init builds the client, passing this backend to
 * it, and onBillingSetupFinished later records the setup outcome in connectionState, which
 * isBillingSupported polls on a worker thread. requestItemInformation stores product details in
 * each registered ItemData, and requestPurchase needs them before it can launch a purchase flow.
 * Flow results and restored transactions both go through handlePurchases, which checks each
 * purchase's signature against the developer key and keeps the verified ones in purchases until
 * consumePurchase finishes them. pendingItemId names the item in failures that carry no product
 * id.
 */
package com.hg.framework;

import android.text.TextUtils;
import android.util.Base64;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.c_2;
import com.android.billingclient.api.f_2;
import com.android.billingclient.api.g_2;
import com.hg.framework.manager.BillingManager;
import com.hg.framework.manager.billing.AbstractBillingBackend;
import com.hg.framework.manager.billing.BillingError;
import com.hg.framework.manager.billing.ItemData;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import o0.i_2;
import o0.j_2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A billing backend plugin for Google Play.
 * 
 */
@SuppressWarnings ("synthetic-access")
public class BillingBackendGooglePlay extends AbstractBillingBackend implements i_2, o0.d_2
{

  // Created by init, and released and set to null by dispose. Only requestRestoreTransactions
  // checks it for null, so init must run before consumePurchase, requestItemInformation or
  // requestPurchase.
  com.android.billingclient.api.a_2      billingClient;
  // Base64 text of the public key read from googleplay.developer.key. The constructor rejects
  // null, and verifyPurchase decodes it again for every purchase.
  private final String developerKey;
  private final boolean  debugLogs;
  // Verified purchases keyed by store product id. A later purchase of the same id replaces the
  // earlier entry, and consumePurchase removes an entry before finishing it, so each stored
  // purchase is finished at most once.
  private final HashMap<String,Purchase> purchases    = new HashMap<> ();
  // 0 until setup reports, 1 after setup returned 0, and -1 after any other code. It is written by
  // onBillingSetupFinished and read by the isBillingSupported worker thread.
  private int            connectionState;

  // Store id of the last item whose purchase flow launched with code 0. It stays null until then.
  // It names the item in failure events when a result has no product id of its own.
  private String         pendingItemId;
  // This flag and supportCheckRunning each stop a second request of their kind while one is
  // running. The completion path of that request clears the flag.
  private boolean                         itemInfoRunning;
  private boolean                         supportCheckRunning;
  
  // The superclass constructor runs first, so registeredItems is already in its final state for
  // the check below. Every missing setting is logged in one message before the exception is
  // thrown.
  public BillingBackendGooglePlay (String moduleIdentifier, HashMap<String, String> attributes)
  {
    super (moduleIdentifier, attributes);

    this.connectionState = 0;
    this.debugLogs = FrameworkWrapper.getBooleanProperty ("googleplay.debug.logs", attributes, false);
    this.developerKey = FrameworkWrapper.getStringProperty ("googleplay.developer.key", attributes, null);
    this.supportCheckRunning = false;
    this.itemInfoRunning = false;
    if (this.developerKey == null || this.registeredItems.size () == 0)
    {
      StringBuilder sb = new StringBuilder ();
      sb.append ("BillingBackendGooglePlay(").append (this.moduleIdentifier).append ("): ctor()\n");
      sb.append ("    ERROR creating the plugin");
      if (this.developerKey == null)
      {
        sb.append ("\n    Missing developer key, use ").append ("googleplay.developer.key");
        sb.append ("to set a valid developer key");
      }
      if (this.registeredItems.size () == 0)
      {
        sb.append ("\n    No items were registered, use either ").append ("billingmanager.managed.item");
        sb.append (".<item index> or ").append ("billingmanager.consumable.item");
        sb.append (".<item index> to register items");
      }
      FrameworkWrapper.logError (sb.toString ());
      throw new IllegalArgumentException ("Failed to create BillingBackend-GooglePlay module: " + this.moduleIdentifier);
    }
  }
  
  // Returns null instead of throwing when the text is not valid Base64 or not an X.509-encoded RSA
  // key. The error is logged, and verifyPurchase then rejects the purchase.
  private PublicKey createPublicKey(String encodedPublicKey)
  {
    PublicKey publicKey = null;
    try
    {
      byte[] decodedKey = Base64.decode(encodedPublicKey, Base64.DEFAULT);
      KeyFactory keyFactory = KeyFactory.getInstance("RSA");
      publicKey = keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
    }
    catch (Exception e)
    {
      FrameworkWrapper.logError("Error generating public key: " + e.getMessage());
    }
    return publicKey;
  }
  
  // Shared by purchase flows (transactionRestore false) and restores (true). The flag chooses
  // between the success event and the restored event, and it silences the empty-list case. For any
  // code other than 0, one failure event fires for pendingItemId. The mapping follows the log
  // text: 7 means already owned, 8 not owned, 4 unavailable, 1 user cancelled, and any other code
  // is reported as unknown.
  private void handlePurchases (final BillingResult billingResult, List<Purchase> purchases, boolean transactionRestore)
  {
    if (this.debugLogs)
    {
      final StringBuilder sb = new StringBuilder ();
      sb.append ("BillingBackendGooglePlay(").append (this.moduleIdentifier).append ("): handlePurchase()\n");
      sb.append ("    BillingResult.ResponseCode: ").append (billingResult.c()).append ("\n");
      sb.append ("    Thread: ").append (FrameworkWrapper.getThreadInfo ());
      FrameworkWrapper.logDebug (sb.toString ());
    }

    int responseCode = billingResult.c();
    // On this path each purchase in the list produces exactly one event, either a success, a
    // restored event or a failure.
    if (responseCode == 0)
    {
      try
      {
        // A success code with no purchases still counts as a failure of a purchase flow; a
        // restore of nothing has nothing to report.
        if (purchases == null || purchases.size () < 1)
        {
          if (transactionRestore)
          {
            return;
          }
          FrameworkWrapper.logError ("BillingBackendGooglePlay: Purchase failed, as we didn't receive any response data");
          BillingManager.fireOnRequestPurchaseFailure (this.moduleIdentifier, toFrameworkItemId (this.pendingItemId), BillingError.ERROR_UNKNOWN);
        }
        else
        {
          // Example: a list with one purchase whose b() is 1 and whose signature verifies is
          // stored under its productId. Then one success event fires for it with quantity 1, or
          // one restored event if this is a restore.
          for (Purchase purchase : purchases)
          {
            // Only purchased items (state 1) are processed
            final JSONObject purchaseData = new JSONObject (purchase.a ());
            // When the JSON has no productId, the purchase is reported under pendingItemId.
            String itemIdentifier = purchaseData.optString("productId", this.pendingItemId);
            if (purchase.b() == 1)
            {
              // Verification runs over the raw string from a() with the signature from d(). A
              // purchase that fails is reported as a developer error and is never stored, so
              // consumePurchase cannot act on it later.
              boolean verifySuccess = verifyPurchase (this.developerKey, purchase.a (), purchase.d());
              if (!verifySuccess)
              {
                FrameworkWrapper.logError ("BillingBackendGooglePlay: Signature verification failed");
                BillingManager.fireOnRequestPurchaseFailure(this.moduleIdentifier, toFrameworkItemId (itemIdentifier), BillingError.ERROR_DEVELOPER_ERROR);
              }
              else
              {
                // Used only for the debug log. It tries "token" first, then "purchaseToken", then
                // a placeholder.
                final String purchaseToken = purchaseData.optString ("token", purchaseData.optString ("purchaseToken", "<unknown token>"));
                if (debugLogs)
                {
                  final StringBuilder sb = new StringBuilder ();
                  sb.append ("BillingBackendGooglePlay: Successful purchase\n");
                  sb.append ("    itemIdentifier: ").append (itemIdentifier).append ("\n");
                  sb.append ("    purchaseToken: ").append (purchaseToken).append ("\n");
                  FrameworkWrapper.logDebug (sb.toString ());
                }
  
                // The purchase must be stored here before consumePurchase is called for this item,
                // because that method acts only on stored entries.
                this.purchases.put (itemIdentifier, purchase);
  
                if (transactionRestore)
                {
                  BillingManager.fireOnTransactionRestored (this.moduleIdentifier, toFrameworkItemId (itemIdentifier), 1);
                }
                else
                {
                  BillingManager.fireOnRequestPurchaseSuccess (this.moduleIdentifier, toFrameworkItemId (itemIdentifier), 1);
                }
              }
            }
            else
            {
              final StringBuilder sb = new StringBuilder ();
              sb.append ("BillingBackendGooglePlay: this item (").append (itemIdentifier);
              sb.append ("), has not been purchased yet: purchase.getPurchaseState = ");
              sb.append (purchase.b());
              FrameworkWrapper.logError (sb.toString ());
              BillingManager.fireOnRequestPurchaseFailure(this.moduleIdentifier, toFrameworkItemId (itemIdentifier), BillingError.ERROR_UNKNOWN);
            }
          }
        }
      }
      catch (final JSONException e)
      {
        // Malformed JSON in any purchase stops processing of the rest of the list. It reports a
        // single failure against pendingItemId.
        FrameworkWrapper.logError ("BillingBackendGooglePlay: Exception parsing the server response: " + e.getMessage ());
        BillingManager.fireOnRequestPurchaseFailure(this.moduleIdentifier, toFrameworkItemId (this.pendingItemId), BillingError.ERROR_UNKNOWN);
      }
    }
    else if (responseCode == 7)
    {
      FrameworkWrapper.logError ("BillingBackendGooglePlay: Error processing purchase request for "+this.pendingItemId+" : Item already owned");
      BillingManager.fireOnRequestPurchaseFailure(this.moduleIdentifier, toFrameworkItemId (this.pendingItemId), BillingError.ERROR_ITEM_ALREADY_OWNED);
    }
    else if (responseCode == 8)
    {
      FrameworkWrapper.logError ("BillingBackendGooglePlay: Error processing purchase request for "+this.pendingItemId+" : Item not owned");
      BillingManager.fireOnRequestPurchaseFailure(moduleIdentifier, toFrameworkItemId (this.pendingItemId), BillingError.ERROR_ITEM_NOT_OWNED);
    }
    else if (responseCode == 4)
    {
      FrameworkWrapper.logError ("BillingBackendGooglePlay: Error processing purchase request for "+this.pendingItemId+" : Item unavailable");
      BillingManager.fireOnRequestPurchaseFailure(moduleIdentifier, toFrameworkItemId (this.pendingItemId), BillingError.ERROR_ITEM_UNAVAILABLE);
    }
    else if (responseCode == 1)
    {
      FrameworkWrapper.logError ("BillingBackendGooglePlay: Error processing purchase request for "+this.pendingItemId+" : User cancelled");
      BillingManager.fireOnRequestPurchaseFailure(moduleIdentifier, toFrameworkItemId (this.pendingItemId), BillingError.ERROR_USER_CANCELED);
    }
    else
    {
      FrameworkWrapper.logError ("BillingBackendGooglePlay: Error processing purchase request for "+this.pendingItemId+" : Unkown error");
      BillingManager.fireOnRequestPurchaseFailure(moduleIdentifier, toFrameworkItemId (this.pendingItemId), BillingError.ERROR_UNKNOWN);
    }
  }
  
  // Verifies with SHA1withRSA over the platform-default byte encoding of signedData. The signature
  // is Base64-decoded first. An exception, such as bad Base64 or an unusable key, returns false
  // after logging, just like a mismatch.
  private boolean verifySignature (PublicKey key, String signedData, String signature)
  {
    try
    {
      Signature sig = Signature.getInstance("SHA1withRSA");   
      sig.initVerify(key);
      sig.update(signedData.getBytes());
      if(!sig.verify(Base64.decode(signature, Base64.DEFAULT))){
        FrameworkWrapper.logError("Error verifying purchase");
        return false;
      }
      return true;
    }
    catch (Exception e)
    {
      FrameworkWrapper.logError ("Exception verifying purchase: " + e.getMessage ());
    }

    return false;
  }
  
  private boolean verifyPurchase(String key, String signedData, String signature)
  {
    // TextUtils.isEmpty treats null as empty, so a missing key, payload or signature fails here
    // before any key parsing.
    if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(key) || TextUtils.isEmpty(signature))
    {
      FrameworkWrapper.logError ("Purchase verification failed: missing data.");
      return false;
    }
    
    PublicKey publicKey = createPublicKey(key);
    if (publicKey != null)
    {
      return verifySignature(publicKey, signedData, signature);
    }

    return false;
  }

  /*
   * (non-Javadoc)
   *
   * @see com.hg.framework.manager.billing.AbstractBillingBackend#consumePurchase(java.lang.String)
   */
  @Override
  public void consumePurchase (String itemIdentifier)
  {
    // Resolve the store item identifier
    final String item = toStoreItemId (itemIdentifier);
    
    if (debugLogs)
    {
      final StringBuilder sb = new StringBuilder ();
      sb.append ("BillingBackendGooglePlay(").append (this.moduleIdentifier).append ("): consumePurchase()\n");
      sb.append ("    Item Identifier: ").append (item).append ("\n");
      sb.append ("    Thread: ").append (FrameworkWrapper.getThreadInfo ());
      FrameworkWrapper.logDebug (sb.toString ());
    }

    // The entry is removed before any store call. A second call for the same item therefore finds
    // nothing and does nothing, and an item that was never verified is ignored without any event.
    // Consumable items go through b(...). Other items go through a(...) unless e() is already
    // true, in which case they are only logged.
    final Purchase savedPurchase = this.purchases.remove (item);
    if (savedPurchase != null)
    {
      final String purchaseToken = savedPurchase.c();
      if (purchaseToken != null)
      {
        // Check if we should consume or acknowledge this purchase
        if (isConsumeableItem(item))
        {
          // The parameters carry only the token from c(). The entry is already gone when the
          // callback runs, so a nonzero result leaves nothing in purchases to retry. That failure
          // is reported under pendingItemId.
          o0.e_2 consumeParams =
              o0.e_2.b().b(purchaseToken).a();
          
          billingClient.b(
              consumeParams,
              (result, token) ->
          {
            if (debugLogs)
            {
              final StringBuilder sb = new StringBuilder ();
              sb.append ("BillingBackendGooglePlay(").append (moduleIdentifier).append ("): billingClient.consumeAsync()\n");
              sb.append ("    purchaseToken: ").append (token).append ("\n");
              sb.append ("    BillingResult.ResponseCode: ").append (result.c()).append ("\n");
              sb.append ("    Thread: ").append (FrameworkWrapper.getThreadInfo ());
              FrameworkWrapper.logDebug (sb.toString ());
            }
  
            if (result.c() != 0)
            {
              FrameworkWrapper.logError ("BillingBackendGooglePlay: Error consuming purchase: response code: "+result.c());
              BillingManager.fireOnRequestPurchaseFailure(moduleIdentifier, toFrameworkItemId (pendingItemId), BillingError.ERROR_UNKNOWN);
            }
          });
        }
        else
        {
          if (!savedPurchase.e())
          {
            // Purchase acknowledge
            o0.a_2 acknowledgePurchaseParams =
                o0.a_2.b()
                    .b(purchaseToken)
                    .a();
            
            // Same pattern as the consume branch: the callback only logs the result and fires a
            // failure, under pendingItemId, when the code is not 0.
            billingClient.a(
                acknowledgePurchaseParams,
                result ->
            {
              if (debugLogs)
              {
                final StringBuilder sb = new StringBuilder ();
                sb.append ("BillingBackendGooglePlay(").append (moduleIdentifier).append ("): billingClient.acknowledgePurchase()\n");
                sb.append ("    BillingResult.ResponseCode: ").append (result.c()).append ("\n");
                sb.append ("    Thread: ").append (FrameworkWrapper.getThreadInfo ());
                FrameworkWrapper.logDebug (sb.toString ());
              }
  
              if (result.c() != 0)
              {
                FrameworkWrapper.logError ("BillingBackendGooglePlay: Error acknowledging purchase: response code: "+result.c());
                BillingManager.fireOnRequestPurchaseFailure(moduleIdentifier, toFrameworkItemId (pendingItemId), BillingError.ERROR_UNKNOWN);
              }
            });
          }
          else
          {
            if (debugLogs)
            {
              FrameworkWrapper.logInfo ("BillingBackendGooglePlay: Item "+item+" is already acknowledged.");
            }
          }
        }
      }
      else
      {
        // The purchase was already removed above, so a purchase without a token is dropped after
        // this failure event.
        FrameworkWrapper.logError ("BillingBackendGooglePlay: Error consuming purchase: Purchase tocken is null");
        BillingManager.fireOnRequestPurchaseFailure(this.moduleIdentifier, toFrameworkItemId (this.pendingItemId), BillingError.ERROR_UNKNOWN);
      }
    }
  }

  /*
   * (non-Javadoc)
   *
   * @see com.hg.framework.manager.billing.AbstractBillingBackend#dispose()
   */
  @Override
  public void dispose ()
  {
    if (this.debugLogs)
    {
      final StringBuilder sb = new StringBuilder ();
      sb.append ("BillingBackendGooglePlay(").append (this.moduleIdentifier).append ("): dispose()\n");
      sb.append ("    Thread: ").append (FrameworkWrapper.getThreadInfo ());
      FrameworkWrapper.logDebug (sb.toString ());
    }

    // The null check makes a second dispose a no-op. After dispose, init must run again before any
    // method that uses billingClient.
    if (this.billingClient != null)
    {
      this.billingClient.c ();
      this.billingClient = null;
    }
  }

  /*
   * (non-Javadoc)
   *
   * @see com.hg.framework.manager.billing.AbstractBillingBackend#init()
   */
  @Override
  public void init ()
  {
    // connectionState is not changed here. It keeps its current value until onBillingSetupFinished
    // runs, and isBillingSupported waits for it to leave 0.
    this.billingClient =
        com.android.billingclient.api.a_2.e(FrameworkWrapper.getActivity())
            .d(this)
            .c(
                com.android.billingclient.api.d_2.c()
                    .b()
                    .a())
            .b()
            .a();
    this.billingClient.h(this);

    if (this.debugLogs)
    {
      final StringBuilder sb = new StringBuilder ();
      sb.append ("BillingBackendGooglePlay(").append (this.moduleIdentifier).append ("): init()\n");
      appendDebugInfo (sb);
      sb.append ("    Developer Key: ").append (this.developerKey).append ("\n");
      sb.append ("    Thread: ").append (FrameworkWrapper.getThreadInfo ());
      FrameworkWrapper.logDebug (sb.toString ());
    }
  }

  /*
   * (non-Javadoc)
   *
   * @see com.hg.framework.manager.billing.AbstractBillingBackend#isBillingSupported()
   */
  @Override
  public void isBillingSupported ()
  {
    if (this.debugLogs)
    {
      final StringBuilder sb = new StringBuilder ();
      sb.append ("BillingBackendGooglePlay(").append (this.moduleIdentifier).append ("): isBillingSupported()\n");
      sb.append ("    Thread: ").append (FrameworkWrapper.getThreadInfo ());
      FrameworkWrapper.logDebug (sb.toString ());
    }
    
    // While a check is running, further calls return without firing anything, so only the running
    // check answers.
    if (this.supportCheckRunning)
    {
      return;
    }
    this.supportCheckRunning = true;

    // A one-thread executor is created for each check. Its task polls connectionState every 300 ms
    // and then fires supported as connectionState == 1. For example, a failed setup sets -1, the
    // loop exits, and false is fired. If setup never reports, the task keeps waiting.
    ExecutorService executor = Executors.newFixedThreadPool(1);
    executor.execute (new Runnable ()
    {
      @Override
      public void run ()
      {
        do
        {
          try
          {
            // Wait until the billing setup has finished
            while (connectionState == 0)
              TimeUnit.MILLISECONDS.sleep (300);

            if (debugLogs)
            {
              final StringBuilder sb = new StringBuilder ();
              sb.append ("BillingBackendGooglePlay(").append (moduleIdentifier).append ("): isBillingSupported()\n");
              sb.append ("    Result: ").append (connectionState == 1).append ("\n");
              sb.append ("    Thread: ").append (FrameworkWrapper.getThreadInfo ());
              FrameworkWrapper.logDebug (sb.toString ());
            }
            
            BillingManager.fireOnInAppPurchaseSupported (moduleIdentifier, connectionState == 1);

            // This runs inside the executor's only task, so the executor cannot have terminated
            // yet. The wait returns false after 500 ms, and shutdown lets the thread end once run
            // returns.
            if (!executor.awaitTermination (500, TimeUnit.MILLISECONDS))
            {
              executor.shutdown ();
            }

            // Only this break ends the loop. An interrupt anywhere in the try block starts the
            // loop again from the polling step.
            supportCheckRunning = false;
            break;
          }
          catch (final InterruptedException e)
          {
            // do again...
          }
        }
        while (true);
      }
    });
  }

  @Override
  public void onBillingServiceDisconnected ()
  {
    // Only logs. connectionState keeps its last value, so isBillingSupported still answers from
    // the last setup result.
    if (this.debugLogs)
    {
      final StringBuilder sb = new StringBuilder ();
      sb.append ("BillingBackendGooglePlay(").append (this.moduleIdentifier).append ("): onBillingServiceDisconnected()\n");
      sb.append ("    Thread: ").append (FrameworkWrapper.getThreadInfo ());
      FrameworkWrapper.logDebug (sb.toString ());
    }
  }

  @Override
  public void onBillingSetupFinished (BillingResult billingResult)
  {
    if (this.debugLogs)
    {
      final StringBuilder sb = new StringBuilder ();
      sb.append ("BillingBackendGooglePlay(").append (this.moduleIdentifier).append ("): onBillingSetupFinished()\n");
      sb.append ("    BillingResult.ResponseCode: ").append (billingResult.c()).append ("\n");
      sb.append ("    Thread: ").append (FrameworkWrapper.getThreadInfo ());
      FrameworkWrapper.logDebug (sb.toString ());
    }

    // Any code other than 0 counts as a failed setup, and isBillingSupported then reports false.
    if (billingResult.c() == 0)
    {
      this.connectionState = 1;
    }
    else
    {
      this.connectionState = -1;
    }
  }

  @Override
  public void onPurchasesUpdated (BillingResult billingResult, List<Purchase> purchases)
  {
    if (this.debugLogs)
    {
      final StringBuilder sb = new StringBuilder ();
      sb.append ("BillingBackendGooglePlay(").append (this.moduleIdentifier).append ("): onPurchasesUpdated()\n");
      sb.append ("    BillingResult.ResponseCode: ").append (billingResult.c()).append ("\n");
      sb.append ("    Thread: ").append (FrameworkWrapper.getThreadInfo ());
      FrameworkWrapper.logDebug (sb.toString ());
    }

    handlePurchases (billingResult, purchases, false);
  }

  /*
   * (non-Javadoc)
   *
   * @see com.hg.framework.manager.billing.AbstractBillingBackend#requestItemInformation()
   */
  @SuppressWarnings ("null")
  @Override
  public void requestItemInformation ()
  {
    if (debugLogs)
    {
      final StringBuilder sb = new StringBuilder ();
      sb.append ("BillingBackendGooglePlay(").append (this.moduleIdentifier).append ("): requestItemInformation()\n");
      sb.append ("    Thread: ").append (FrameworkWrapper.getThreadInfo ());
      FrameworkWrapper.logDebug (sb.toString ());
    }

    // Every registered id is queried in one request with type "inapp". The callback fires
    // fireOnReceivedItemInformation exactly once, whatever the result code, and then clears
    // itemInfoRunning.
    if (this.itemInfoRunning)
      return;
    this.itemInfoRunning = true;
    
    List<f_2.b_2> products = new ArrayList<>();
    for (String id : registeredItems.keySet())
    {
      products.add(f_2.b_2.a()
          .b(id)
          .c("inapp")
          .a());
    }
    
    com.android.billingclient.api.f_2 params =
        com.android.billingclient.api.f_2.a()
            .b(products)
            .a();

    billingClient.f(params,
        (BillingResult result, g_2 productDetailsResult) ->
        {
          // With a code other than 0, no item is updated, but the received event still fires
          // below.
          if (result.c() == 0)
          {
            for (com.android.billingclient.api.e_2 productDetails : productDetailsResult.a())
            {
              String productId = productDetails.c();
              ItemData item = registeredItems.get(productId);
              // Returned products that are not registered are skipped. A registered product whose
              // a() is null still fires its native item information, using the name and price the
              // ItemData already held.
              if (item != null)
              {
                com.android.billingclient.api.e_2.b_2 oneTimePurchaseOfferDetails = productDetails.a();
                if (oneTimePurchaseOfferDetails != null)
                {
                  item.updateFromProductDetails(productDetails, productDetails.f(),
                      oneTimePurchaseOfferDetails.c(), oneTimePurchaseOfferDetails.d(), oneTimePurchaseOfferDetails.a());
                }
                
                if (debugLogs) 
                {
                  FrameworkWrapper.logDebug("BillingBackendGooglePlay: received item information: "+productId+" Name: "+
                      item.getItemName()+" Price: "+item.getItemPriceString());
                }
                BillingManager.fireCreateNativeItemInformation(moduleIdentifier, 
                    toFrameworkItemId(productId), item.getItemName(), item.getItemPriceString());
              }
            }
          }

          BillingManager.fireOnReceivedItemInformation(moduleIdentifier);
          itemInfoRunning = false;
        });
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.hg.framework.manager.billing.AbstractBillingBackend#requestPurchase(java.lang.String)
   */
  @Override
  public void requestPurchase (String itemIdentifier)
  {
    // Resolve the store item identifier
    final String item = toStoreItemId (itemIdentifier);
    if (debugLogs)
    {
      final StringBuilder sb = new StringBuilder ();
      sb.append ("BillingBackendGooglePlay(").append (this.moduleIdentifier).append ("): requestPurchase()\n");
      sb.append ("    Item Identifier: ").append (item).append ("\n");
      sb.append ("    Thread: ").append (FrameworkWrapper.getThreadInfo ());
      FrameworkWrapper.logDebug (sb.toString ());
    }
    
    // The item must be registered and already hold product details from requestItemInformation.
    // Otherwise a failure fires at once and no flow starts.
    final ItemData data = this.registeredItems.get(item);
    if (data == null)
    {
      FrameworkWrapper.logError("BillingBackendGooglePlay: Error purchasing item: "+item+". Item not registered.");
      BillingManager.fireOnRequestPurchaseFailure(this.moduleIdentifier, toFrameworkItemId (item), BillingError.ERROR_UNKNOWN);
      return;
    }
    
    com.android.billingclient.api.e_2 productDetails = (com.android.billingclient.api.e_2) data.getProductDetails();
    if (productDetails == null)
    {
      FrameworkWrapper.logError("BillingBackendGooglePlay: Error purchasing item: "+item
          +". SkuDetails not available. Did you request item information?");
      BillingManager.fireOnRequestPurchaseFailure(this.moduleIdentifier, toFrameworkItemId (item), BillingError.ERROR_UNKNOWN);
      return;
    }

    List<c_2.b_2> productDetailsParamsList =
        new ArrayList<c_2.b_2>();
    productDetailsParamsList.add(
        c_2.b_2.b()
            .b(productDetails)
            .a());

    c_2 billingFlowParams =
        c_2
            .a()
            .b(productDetailsParamsList)
            .a();

    // d(...) returns a code right away. With 0, only pendingItemId is set, and the outcome arrives
    // later in onPurchasesUpdated. Any other code fires a failure immediately.
    BillingResult billingResult =
        billingClient.d(FrameworkWrapper.getActivity(), billingFlowParams);

    if (billingResult.c() == 0)
    {
      this.pendingItemId = item;
    }
    else
    {
      BillingManager.fireOnRequestPurchaseFailure(this.moduleIdentifier, toFrameworkItemId (item), BillingError.ERROR_UNKNOWN);
    }
  }

  /*
   * (non-Javadoc)
   *
   * @see com.hg.framework.manager.billing.AbstractBillingBackend#requestRestoreTransactions()
   */
  @Override
  public void requestRestoreTransactions ()
  {
    if (this.debugLogs)
    {
      final StringBuilder sb = new StringBuilder ();
      sb.append ("BillingBackendGooglePlay(").append (this.moduleIdentifier).append ("): requestRestoreTransactions()\n");
      sb.append ("    Thread: ").append (FrameworkWrapper.getThreadInfo ());
      FrameworkWrapper.logDebug (sb.toString ());
    }

    // With no client, nothing is queried and no finished event fires.
    if (this.billingClient != null)
    {   
      this.billingClient.g(
          j_2.b().b("inapp").a(),
          (result, list) ->
          {
            // With code 0, the list goes through handlePurchases as a restore. The finished event
            // below fires after those events, or after the error is logged.
            if (result.c() == 0)
            {
              handlePurchases (result, list, true);
            }
            else
            {
              FrameworkWrapper.logError ("BillingBackendGooglePlay: Error restoring purchases: "+result.c());
            }
            BillingManager.fireOnRestoreTransactionsFinished (moduleIdentifier);
          });
    }
  }
}
