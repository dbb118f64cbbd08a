package standin;

/** The stand-in's endpoints for TODO. */
final class AuthApi {

    private AuthApi() {
    }

    static void register(StandInServer server) {
    }
}
