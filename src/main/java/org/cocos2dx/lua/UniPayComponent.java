/*
 * Bridges Lua payment requests to the payment SDK. onPay reads the request JSON and keeps the Lua
 * callback name in a static slot. It then starts CheckOrderTask, which builds an OrderInfo off the
 * UI thread and hands it to the SDK's order check. The SDK answers through orderCheckDone or
 * orderConsumeDone: status 2 goes to onPaySucc and every other status to onPayFail. Both send a
 * JSON result to Lua carrying the stored callback name, then clear it. regAllProduct registers the
 * product catalogue from a delimited string.
 */
package org.cocos2dx.lua;

import android.os.AsyncTask;

import com.netease.game.sdk.SdkManager;
import com.netease.game.sdk.SimplePayComponent;
import com.netease.ntunisdk.base.OnOrderCheckListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkMgr;

import org.cocos2dx.utils.PSJNIHelper;
import org.json.JSONException;
import org.json.JSONObject;

public class UniPayComponent extends SimplePayComponent implements OnOrderCheckListener {

    /**
     * There is a single slot, so a second onPay before the first result arrives replaces the
     * callback name, and the first result is sent to the newer listener.
     */
    private static String payVerifyCallback = "";

    private static class CheckOrderTask extends AsyncTask<Void, Void, OrderInfo> {

        private int productId = 0;
        private String orderId = "";
        private String price = "";

        CheckOrderTask(int productid, String orderid, String pricenum) {
            productId = productid;
            orderId = orderid;
            price = pricenum;
        }

        @Override
        protected OrderInfo doInBackground(Void... params) {
            // Builds the order on a worker thread; onPostExecute then passes it to the SDK from
            // the UI thread.
            return getOrder(orderId, price, productId);
        }

        @Override
        protected void onPostExecute(OrderInfo rtn) {
            super.onPostExecute(rtn);
            if (null != rtn) {
                // A null order is dropped, so neither onPaySucc nor onPayFail fires and the stored
                // callback is never answered.
                SdkMgr.getInst().ntCheckOrder(rtn);
            }
        }
    }

    //生成支付订单 ID， 价格， 一个定义的商品Product ID
    public static OrderInfo getOrder(String orderId, String price, int productId) {
        OrderInfo order = null;
        try {
            // The product id is turned into a string, e.g. 21 becomes "21", to match the ids
            // registered in regAllProduct.
            order = new OrderInfo("" + productId);
            order.setCount(1);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
        order.setOrderId(orderId);

        try {
            // If the price doesn't parse, the price stays unset, but the order is still returned.
            order.setProductCurrentPrice(Float.parseFloat(price));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        order.setOrderDesc("price" + price);

        // For this channel the description becomes the price times ten; e.g. price "6" gives
        // "钻石x60".
        if (SdkMgr.getInst().getAppChannel().equals("anzhi")) {
            int num = Integer.parseInt(price);
            order.setOrderDesc("钻石x" + (num * 10));
        }

        return order;
    }

    public void onPay(JSONObject jniJsonObject) {
        // 字段名 rmbPrice
        String price = jniJsonObject.optString("rmbPrice");
        // 字段名 orderId
        String orderId = jniJsonObject.optString("orderId");
        // 字段名 productId
        String productId = jniJsonObject.optString("productId");

        // 字段名 listener
        // 回调listener
        payVerifyCallback = jniJsonObject.optString("listener");
        // productId must be an integer string, or parseInt throws before any task starts.
        int pid = Integer.parseInt(productId);
        if (SdkMgr.getInst().getAppChannel().equals("sogou")) {
            // On this channel, product 21 uses a different currency label from all other products.
            if (pid == 21) {
                SdkMgr.getInst().setPropStr("currency", "月卡");
            } else {
                SdkMgr.getInst().setPropStr("currency", "钻石");
            }
        }

        new CheckOrderTask(pid, orderId, price).execute();
    }

    @Override
    public void regAllProduct(JSONObject jsonObject) {

        // 字段名 products
        // 以 ";" 分隔的产品, 每个产品以 "," 分隔的三个字段
        String pay_list = jsonObject.optString("products");
        // Format example: "id1,name1,6;id2,name2,12" registers two products. Entries without
        // exactly three fields are skipped, and an unparsable price falls back to 6.
        String[] pay_list_item = pay_list.split(";");
        if (pay_list_item.length >= 1) {
            for (String s : pay_list_item) {
                String[] items = s.split(",");
                if (items.length == 3) {
                    float price = 6;
                    try {
                        price = Float.parseFloat(items[2]);
                    } catch (Exception e) {
                    }
                    OrderInfo.regProduct(items[0], items[1], price, 10);
                }
            }
        }

    }

    @Override
    public void orderCheckDone(OrderInfo rtn) {
        // Status 2 is the only success value; every other status reports a failure.
        if (rtn.getOrderStatus() != 2) {
            onPayFail(rtn);
        } else {
            onPaySucc(rtn);
        }
    }

    @Override
    public void orderConsumeDone(OrderInfo rtn) {
        if (rtn.getOrderStatus() != 2) {
            onPayFail(rtn);
        } else {
            onPaySucc(rtn);
        }
    }

    public void onPayFail(OrderInfo rtn) {
        JSONObject jsonObject = new JSONObject();

        try {
            // 字段名 listener
            jsonObject.put("listener", payVerifyCallback);
            // 字段名 sdkorderid
            jsonObject.put("sdkorderid", rtn.getOrderId());
            // 字段名 orderId
            jsonObject.put("orderId", rtn.getOrderId());
            // 字段名 productId
            jsonObject.put("productId", rtn.getProductId());
            // 字段名 app_channel
            jsonObject.put("app_channel", SdkManager.getChannelName());

            // 字段名 reason
            jsonObject.put("reason", "failed");
            // 字段名 errorDesc
            jsonObject.put("errorDesc", rtn.getOrderDesc());
            // The raw order status is passed to Lua as the error code.
            jsonObject.put("errorCode", rtn.getOrderStatus());

            PSJNIHelper.callLuaFunction(jsonObject);
            // Cleared after delivery, so a later stray callback sends an empty listener name.
            payVerifyCallback = "";
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void onPaySucc(OrderInfo rtn) {
        JSONObject jsonObject = new JSONObject();

        try {
            // 字段名 listener
            jsonObject.put("listener", payVerifyCallback);
            // 字段名 sdkorderid
            jsonObject.put("sdkorderid", rtn.getOrderId());
            // 字段名 orderId
            jsonObject.put("orderId", rtn.getOrderId());
            // 字段名 productId
            jsonObject.put("productId", rtn.getProductId());
            // 字段名 app_channel
            jsonObject.put("app_channel", SdkManager.getChannelName());

            // On success the raw status goes under "orderstatus", and the order's extra data under
            // "errorDesc".
            jsonObject.put("orderstatus", rtn.getOrderStatus());
            // 字段名 errorDesc
            jsonObject.put("errorDesc", rtn.getOrderEtc());

            PSJNIHelper.callLuaFunction(jsonObject);
            payVerifyCallback = "";

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
