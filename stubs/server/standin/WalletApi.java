package standin;

/** The stand-in's endpoints for TODO. */
final class WalletApi {

    private WalletApi() {
    }

    static void register(StandInServer server) {
    }
}
