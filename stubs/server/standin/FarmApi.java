package standin;

/** The stand-in's endpoints for TODO. */
final class FarmApi {

    private FarmApi() {
    }

    static void register(StandInServer server) {
    }
}
