/*
 * Links four in-app subscription products (premium pack, voice option, message option and ad
 * option) with their store SKUs from string resources, a store Inventory and the Manager. The
 * methods list the SKUs, record which ones the user owns, copy store prices, look up a purchase
 * token and map a constant from 1 to 4 to a SKU. Every method reads the SKU strings through
 * ChatApplication.getInstance.
 */
package com.m123.chat.android.library.utils;

import com.m123.chat.android.library.R;
import com.m123.chat.android.library.application.ChatApplication;
import com.m123.chat.android.library.business.Manager;
import com.m123.chat.android.library.inappbilling.Inventory;
import com.m123.chat.android.library.inappbilling.Purchase;
import com.m123.chat.android.library.inappbilling.SkuDetails;

import java.util.ArrayList;
import java.util.List;

public class InAppBillingUtils {

    /**
     * Retrieves a list of all subscriptions SKU.
     *
     * @return a List<String> in which each string corresponds to a SKU of subscription
     */
    public static List<String> getSubscriptionsSku() {

        // A new list in a fixed order (premium, voice, message, ad), which is also the order of
        // constants 1 to 4 below.
        List<String> skus = new ArrayList<String>();

        // The SKUs come from string resources, so a SKU is changed in the resource files, not in
        // code.
        skus.add(ChatApplication.getInstance().getString(R.string.PACKPREMIUM_SUBSCRIPTION_ID));
        skus.add(ChatApplication.getInstance().getString(R.string.OPTIONVOICE_SUBSCRIPTION_ID));
        skus.add(ChatApplication.getInstance().getString(R.string.OPTIONMSG_SUBSCRIPTION_ID));
        skus.add(ChatApplication.getInstance().getString(R.string.OPTIONPUB_SUBSCRIPTION_ID));

        return skus;
    }

    /**
     * Helper that checks whether the user is already subscribed to a service.
     *
     * @param inventory inventory that contains subscriptions skus
     */
    public static void checkUserSubscriptions(Inventory inventory, Manager manager){

        //Check user already Subscribe to OPTIONPREMIUM
        boolean userSubscribeVersionPremium=false;
        // Each flag is written on every call, as false when there is no purchase, so a
        // subscription missing from a newer inventory clears a flag set earlier. Unlike
        // updatePricesSku, this method needs a non-null inventory.
        if(inventory.getPurchase(ChatApplication.getInstance().getString(R.string.PACKPREMIUM_SUBSCRIPTION_ID)) !=null)
            userSubscribeVersionPremium=true;

        manager.setOptionPremiumSubscribed(userSubscribeVersionPremium);


            //Check user already Subscribe to OPTIONSVOICE
        boolean userSubscribeOptionVoice=false;
        if(inventory.getPurchase(ChatApplication.getInstance().getString(R.string.OPTIONVOICE_SUBSCRIPTION_ID)) != null)
             userSubscribeOptionVoice=true;

        manager.setOptionVoiceSubscribed(userSubscribeOptionVoice);


        //Check user already Subscribe to OPTIONSMSG
        boolean userSubscribeOptionMsg=false;
        if(inventory.getPurchase(ChatApplication.getInstance().getString(R.string.OPTIONMSG_SUBSCRIPTION_ID)) != null)
            userSubscribeOptionMsg=true;

        manager.setOptionMsgSubscribed(userSubscribeOptionMsg);


        // The same check for the fourth SKU, stored as the ad option.
        boolean userSubscribeOptionAd=false;
        if(inventory.getPurchase(ChatApplication.getInstance().getString(R.string.OPTIONPUB_SUBSCRIPTION_ID)) != null)
            userSubscribeOptionAd=true;

        manager.setOptionAdSubscribed(userSubscribeOptionAd);

    }


    /**
     * Retrieves a token according to a sku subscription.
     *
     * @param sku correspond to the subscription sku
     *
     * @return String
     */
    public static String getTokenBySku(Inventory inventory, String sku){

        // Stays null when the inventory holds no purchase for the SKU, so callers must handle
        // null.
        String token=null;
        Purchase purchase ;

        purchase=inventory.getPurchase(sku);

        if(purchase !=null)
           token= purchase.getToken();

        return token;
    }



    /**
     * Passes the price of each subscription to the manager
     */
    public static void updatePricesSku(Inventory inventory, Manager manager){

        // A null inventory makes the whole method do nothing, and a SKU with no details keeps the
        // price the manager already held.
        if (inventory != null)
        {
            SkuDetails selectedSubscriptionDetails;

            selectedSubscriptionDetails = inventory.getSkuDetails(ChatApplication.getInstance().getString(R.string.PACKPREMIUM_SUBSCRIPTION_ID));
            if (selectedSubscriptionDetails != null) {
                manager.setPremiumPrice(selectedSubscriptionDetails.getPrice());
            }

            selectedSubscriptionDetails = inventory.getSkuDetails(ChatApplication.getInstance().getString(R.string.OPTIONVOICE_SUBSCRIPTION_ID));
            if (selectedSubscriptionDetails != null) {
                manager.setVoicePrice(selectedSubscriptionDetails.getPrice());
            }

            selectedSubscriptionDetails = inventory.getSkuDetails(ChatApplication.getInstance().getString(R.string.OPTIONMSG_SUBSCRIPTION_ID));
            if (selectedSubscriptionDetails != null) {
                manager.setMsgPrice(selectedSubscriptionDetails.getPrice());
            }

            selectedSubscriptionDetails = inventory.getSkuDetails(ChatApplication.getInstance().getString(R.string.OPTIONPUB_SUBSCRIPTION_ID));
            if (selectedSubscriptionDetails != null) {
                manager.setAdPrice(selectedSubscriptionDetails.getPrice());
            }


        }



    }


    public static String getProductStoreIdByProductStoreConst(int productStoreConst)
    {

        String productStoreId = null;
        // For example, 2 returns the voice option SKU, while 0, 5 or any other value returns null.
        switch(productStoreConst) {
            case 1:
                productStoreId = ChatApplication.getInstance().getString(R.string.PACKPREMIUM_SUBSCRIPTION_ID);
                break;
            case 2:
                productStoreId = ChatApplication.getInstance().getString(R.string.OPTIONVOICE_SUBSCRIPTION_ID);
                break;
            case 3:
                productStoreId = ChatApplication.getInstance().getString(R.string.OPTIONMSG_SUBSCRIPTION_ID);
                break;
            case 4:
                productStoreId = ChatApplication.getInstance().getString(R.string.OPTIONPUB_SUBSCRIPTION_ID);
                break;
            default:
                productStoreId = null;
                break;

        }


        return productStoreId;
    }


}
