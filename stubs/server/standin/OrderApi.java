package standin;

/** The stand-in's endpoints for TODO. */
final class OrderApi {

    private OrderApi() {
    }

    static void register(StandInServer server) {
    }
}
