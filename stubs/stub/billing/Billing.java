package stub.billing;

import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stands in for the billing host the recharge panel pays through: it takes an order for a
 * recharge option and answers whether it is paid. No payment can be made here, so it answers
 * unpaid, unless a test's own call to setPaid has marked the option paid.
 */
public final class Billing {
    public static final Billing instance = new Billing();

    /** The recharge ids ordered, oldest first. */
    public final List<String> orders = new CopyOnWriteArrayList<>();
    private final Set<String> paid = ConcurrentHashMap.newKeySet();

    public interface Result {
        void onResult(boolean paid);
    }

    public void pay(String rechargeId, Result result) {
        orders.add(rechargeId);
        result.onResult(paid.contains(rechargeId));
    }

    /** For tests only. */
    public void setPaid(String rechargeId) {
        paid.add(rechargeId);
    }
}
