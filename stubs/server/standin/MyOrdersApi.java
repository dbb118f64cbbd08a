package standin;

/** The stand-in's endpoints for TODO. */
final class MyOrdersApi {

    private MyOrdersApi() {
    }

    static void register(StandInServer server) {
    }
}
