// Stand-in for TalkingData's order record (com.tendcloud.tenddata.Order): a plain object, sent nowhere.
package com.tendcloud.tenddata;

public class Order {

    public static Order createOrder(String orderId, int total, String currency) {
        return new Order();
    }

    public Order addItem(String itemId, String category, String name, int unitPrice, int amount) {
        return this;
    }
}
