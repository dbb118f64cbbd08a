package standin;

/** The stand-in's endpoints for TODO. */
final class ContentApi {

    private ContentApi() {
    }

    static void register(StandInServer server) {
    }
}
