package standin;

/** The stand-in's endpoints for TODO. */
final class SubscriptionApi {

    private SubscriptionApi() {
    }

    static void register(StandInServer server) {
    }
}
