package standin;

/** The stand-in's endpoints for TODO. */
final class CatalogApi {

    private CatalogApi() {
    }

    static void register(StandInServer server) {
    }
}
