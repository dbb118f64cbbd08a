package standin;

/** The stand-in's endpoints for TODO. */
final class ProfileApi {

    private ProfileApi() {
    }

    static void register(StandInServer server) {
    }
}
