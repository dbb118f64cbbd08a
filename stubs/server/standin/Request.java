package standin;

import java.util.Map;

/** One call of the app: the endpoint's name and its parameters (names matched ignoring case). */
public class Request {

    public final String name;
    public final Map<String, String> params;
    private final StandInServer server;

    Request(String name, Map<String, String> params, StandInServer server) {
        this.name = name;
        this.params = params;
        this.server = server;
    }

    /** The first of the given parameter names that was sent, else "". */
    public String get(String... names) {
        for (String n : names) {
            String value = params.get(n);
            if (value != null) {
                return value;
            }
        }
        return "";
    }

    /** The customer id, under any of the spellings the app uses. */
    public String custId() {
        return get("CustId", "CusID", "CustomerId", "Customerid");
    }

    /** The base address of this server, for image and page URLs in answers. */
    public String base() {
        return server.baseUrl();
    }
}
