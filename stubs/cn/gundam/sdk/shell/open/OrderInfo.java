package cn.gundam.sdk.shell.open;

/**
 * Stand-in for the UC game SDK's order, handed to event 7 when an order is paid.
 */
public class OrderInfo {
    private String orderId;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }
}
