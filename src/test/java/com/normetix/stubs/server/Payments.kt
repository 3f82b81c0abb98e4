package com.normetix.stubs.server

import com.normetix.stubs.server.Store.obj
import com.normetix.stubs.server.Store.str
import java.time.LocalDate

/**
 * Test code alone: the backend replacement has no payment processor and answers unpaid. This writes
 * the paid subscription for the order behind a URL from get-payment-url into the running server's store.
 */
fun ApiServer.recordPayment(paymentUrl: String) {
    synchronized(store) {
        val orderId = paymentUrl.substring(paymentUrl.lastIndexOf('/') + 1)
        val o = store.orders[orderId]
        require(o != null && str(o, "status") == "pending") { "No pending order $orderId" }
        o.addProperty("status", "paid")
        val userId = o.get("user_id").asInt
        val start = LocalDate.now()
        val days = str(o, "days").toInt() + str(o, "days_will_add").toInt()
        store.subscriptions[userId] = obj("id", store.nextId(), "user_id", userId.toString(), "plan_id", str(o, "plan_id"),
            "start_date", start.toString(), "end_date", start.plusDays(days.toLong()).toString(), "amount", str(o, "amount"),
            "paid_amount", str(o, "payble_amount"), "discount_amount", str(o, "discount_amount"),
            "used_coupon", str(o, "promocode"), "transaction_id", orderId, "payment_from", str(o, "platform_from"),
            "status", "active", "created_at", Store.now(), "updated_at", Store.now())
    }
}
