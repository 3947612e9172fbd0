/*
 * A stand-in, for development and tests, for what the Jetoon app reaches over the network: the
 * fund's PayService SOAP web service (PayService.svc), the bank payment gateway link that debtors
 * get by SMS (Bill.aspx) and the folder that backups are downloaded from (jetoon_backup/).
 * It is NOT the real service: it answers on 127.0.0.1 only, keeps its state in memory while it
 * runs, and has no bank behind it (opening a Bill.aspx link simply marks that pay id's open
 * charges paid). The app reaches it through the JVM's HTTP proxy setting (http.proxyHost=127.0.0.1,
 * http.proxyPort=<port>), so every host name the app uses is served the same.
 */
package payservice;

import com.ibm.icu.util.PersianCalendar;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public final class PayServiceStandIn {
    private static final String NS = "http://payservice.example/PayService/";
    private static final String ENV_NS = "http://schemas.xmlsoap.org/soap/envelope/";
    private static final String BACKUP_FOLDER = "/jetoon_backup/";
    private static final int EXIST_MEMBER = -1;
    private static final int UNAUTHENTICATED = -123;

    /** A charge sent to a debtor; receiptId 0 while it is open, set when it is paid. */
    private static final class Charge {
        final int payId, payCode, amount;
        int receiptId, payTime;
        String refId;

        Charge(int payId, int payCode, int amount) {
            this.payId = payId;
            this.payCode = payCode;
            this.amount = amount;
        }
    }

    private final HttpServer server;
    private final int newestVersion;
    // State, guarded by this.
    private int nextFundId = 101;
    private int nextReceiptId = 5001;
    private final Map<Integer, Map<String, String>> funds = new HashMap<>();
    private final Map<Integer, String> memberMobiles = new HashMap<>();
    private final List<Charge> charges = new ArrayList<>();
    private final Map<String, byte[]> backupFiles = new HashMap<>();
    private final Map<Integer, Integer> backupCounts = new HashMap<>();
    private final Map<Integer, String> lastBackups = new HashMap<>();

    private PayServiceStandIn(int port, int newestVersion) throws IOException {
        this.newestVersion = newestVersion;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    /** Starts a stand-in on 127.0.0.1; port 0 picks a free port. */
    public static PayServiceStandIn start(int port, int newestVersion) throws IOException {
        PayServiceStandIn standIn = new PayServiceStandIn(port, newestVersion);
        standIn.server.start();
        return standIn;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Arguments: port (0 = any free port) and newestVersion. Prints the port and keeps running. */
    public static void main(String[] args) throws Exception {
        if (args.length != 2) {
            System.err.println("usage: PayServiceStandIn <port> <newestVersion>");
            System.exit(2);
        }
        PayServiceStandIn standIn = start(Integer.parseInt(args[0]), Integer.parseInt(args[1]));
        System.out.println(standIn.port());
        System.out.flush();
        Thread.currentThread().join();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            // A request through a proxy carries an absolute URI; getPath() drops scheme and host.
            String path = exchange.getRequestURI().getPath();
            String method = exchange.getRequestMethod();
            if (path.equalsIgnoreCase("/PayService.svc") && method.equals("POST"))
                soap(exchange);
            else if (path.equalsIgnoreCase("/Bill.aspx") && method.equals("GET"))
                bill(exchange, exchange.getRequestURI().getRawQuery());
            else if (path.startsWith(BACKUP_FOLDER) && method.equals("GET"))
                download(exchange, path.substring(BACKUP_FOLDER.length()));
            else
                send(exchange, 404, "text/plain; charset=utf-8", "Not found: " + method + " " + path);
        } catch (Exception e) {
            send(exchange, 500, "text/plain; charset=utf-8", "Error: " + e);
        } finally {
            exchange.close();
        }
    }

    // ---- SOAP ----

    private void soap(HttpExchange exchange) throws IOException {
        int status = 200;
        String body;
        try {
            Element operation = readOperation(exchange.getRequestBody().readAllBytes());
            String name = operation != null ? operation.getLocalName() : actionName(exchange);
            Map<String, String> params = new HashMap<>();
            if (operation != null)
                for (Element child : children(operation))
                    params.put(child.getLocalName(), child.getTextContent());
            body = dispatch(name, params);
        } catch (Exception e) {
            status = 500;
            String code = e instanceof IllegalArgumentException ? "s:Client" : "s:Server";
            body = "<s:Fault><faultcode>" + code + "</faultcode><faultstring>" + escape(String.valueOf(e.getMessage()))
                    + "</faultstring></s:Fault>";
        }
        send(exchange, status, "text/xml; charset=utf-8",
                "<s:Envelope xmlns:s=\"" + ENV_NS + "\"><s:Body>" + body + "</s:Body></s:Envelope>");
    }

    private synchronized String dispatch(String operation, Map<String, String> p) {
        switch (operation) {
            case "RegisterFund": {
                require(p, "name", "cashier", "mobileNo", "shabaNo", "bank", "cardNo", "defaultDay",
                        "installmentNo", "profitRate", "wage", "membershipFee", "membershipFlag");
                int fundId = nextFundId++;
                funds.put(fundId, new HashMap<>(p));
                return result(operation, String.valueOf(fundId));
            }
            case "AddJetoonMember": {
                require(p, "payId", "name", "telNo", "mobile", "authenticationString");
                int payId = intParam(p, "payId");
                if (memberMobiles.containsKey(payId))
                    return result(operation, String.valueOf(EXIST_MEMBER));
                memberMobiles.put(payId, p.get("mobile"));
                return result(operation, "1");
            }
            case "SendTransactionMessage": {
                require(p, "payId", "payCode", "amount", "minAmount", "maxAmount", "msg", "extraInfo", "authenticationString");
                int payId = intParam(p, "payId"), payCode = intParam(p, "payCode"), amount = intParam(p, "amount");
                int retValue = UNAUTHENTICATED;
                if (md5Hex("" + payId + payCode + amount).equals(p.get("authenticationString"))) {
                    charges.add(new Charge(payId, payCode, amount));
                    retValue = 0;
                }
                return resultXml(operation, "<Msg>" + escape(p.get("msg")) + "</Msg><PayId>" + payId
                        + "</PayId><RetValue>" + retValue + "</RetValue>");
            }
            case "GetChargeTrans":
                require(p, "buildingId", "lastReceiptId", "registerDate", "authenticationString");
                return resultXml(operation, chargeDataSet(intParam(p, "buildingId"), intParam(p, "lastReceiptId")));
            case "UploadJetoonBackup": {
                require(p, "fundId", "version", "fileContent");
                int fundId = intParam(p, "fundId");
                String version = p.get("version");
                if (version.contains("&"))
                    throw new IllegalArgumentException("version must not contain '&'");
                byte[] content = Base64.getMimeDecoder().decode(p.get("fileContent"));
                String file = fundId + "_" + backupCounts.merge(fundId, 1, Integer::sum) + ".db3";
                backupFiles.put(file, content);
                int[] now = jalaliNow();
                String answer = file + "&" + version + "&" + now[0] + "&" + String.format("%06d", now[1]);
                lastBackups.put(fundId, answer);
                return result(operation, answer);
            }
            case "InqueryFundBackup":
                require(p, "fundId");
                return result(operation, lastBackups.getOrDefault(intParam(p, "fundId"), "none&0&0&0"));
            case "GetLastJetoonVersion":
                require(p, "currentVersion", "fundId", "code", "authenticationString");
                return result(operation, String.valueOf(newestVersion));
            default:
                throw new IllegalArgumentException("Unknown operation: " + operation);
        }
    }

    /** The paid charges after lastReceiptId of one fund, as a .NET DataSet (schema + diffgram). */
    private String chargeDataSet(int fundId, int lastReceiptId) {
        StringBuilder rows = new StringBuilder();
        int row = 0;
        List<Charge> paid = new ArrayList<>();
        for (Charge c : charges)
            if (c.receiptId > lastReceiptId && c.payId / 1000 == fundId)
                paid.add(c);
        paid.sort(Comparator.comparingInt(c -> c.receiptId));
        for (Charge c : paid) {
            rows.append("<Table diffgr:id=\"Table").append(row + 1).append("\" msdata:rowOrder=\"").append(row++)
                    .append("\"><PayId>").append(c.payId).append("</PayId><PayCode>").append(c.payCode)
                    .append("</PayCode><Amount>").append(c.amount).append("</Amount><PayTime>").append(c.payTime)
                    .append("</PayTime><RefId>").append(c.refId).append("</RefId><ReceiptId>").append(c.receiptId)
                    .append("</ReceiptId></Table>");
        }
        String msdata = "xmlns:msdata=\"urn:schemas-microsoft-com:xml-msdata\"";
        String schema = "<xs:schema id=\"NewDataSet\" xmlns=\"\" xmlns:xs=\"http://www.w3.org/2001/XMLSchema\" " + msdata
                + "><xs:element name=\"NewDataSet\" msdata:IsDataSet=\"true\"/></xs:schema>";
        String diffgram = "<diffgr:diffgram " + msdata + " xmlns:diffgr=\"urn:schemas-microsoft-com:xml-diffgram-v1\"";
        if (paid.isEmpty())
            return schema + diffgram + "/>";
        return schema + diffgram + "><NewDataSet xmlns=\"\">" + rows + "</NewDataSet></diffgr:diffgram>";
    }

    private static String result(String operation, String text) {
        return resultXml(operation, escape(text));
    }

    private static String resultXml(String operation, String innerXml) {
        return "<" + operation + "Response xmlns=\"" + NS + "\"><" + operation + "Result>" + innerXml
                + "</" + operation + "Result></" + operation + "Response>";
    }

    // ---- payment gateway and backup folder ----

    private void bill(HttpExchange exchange, String query) throws IOException {
        if (query == null || !query.matches("\\d{4,13}")
                || Long.parseLong(query.substring(0, query.length() - 3)) > Integer.MAX_VALUE) {
            send(exchange, 400, "text/plain; charset=utf-8", "Bad bill id");
            return;
        }
        int payId = Integer.parseInt(query.substring(0, query.length() - 3));
        if (!query.equals(billId(payId))) {
            send(exchange, 400, "text/plain; charset=utf-8", "Bad bill id checksum");
            return;
        }
        List<Integer> receipts = payOpenCharges(payId);
        if (receipts.isEmpty())
            send(exchange, 404, "text/html; charset=utf-8", "<html><body>Nothing to pay for " + payId + "</body></html>");
        else
            send(exchange, 200, "text/html; charset=utf-8", "<html><body>Paid for " + payId + ", receipt(s) "
                    + receipts + ". (Stand-in gateway: no bank was involved.)</body></html>");
    }

    private synchronized List<Integer> payOpenCharges(int payId) {
        int[] now = jalaliNow();
        List<Integer> receipts = new ArrayList<>();
        for (Charge c : charges)
            if (c.payId == payId && c.receiptId == 0) {
                c.receiptId = nextReceiptId++;
                c.refId = "" + now[0] + c.receiptId;
                // Decoded by the app as payDate = 13900000 + PayTime / 10000, time (hhmm) = PayTime % 10000.
                c.payTime = (now[0] - 13900000) * 10000 + now[1] / 100;
                receipts.add(c.receiptId);
            }
        return receipts;
    }

    private void download(HttpExchange exchange, String file) throws IOException {
        byte[] content;
        synchronized (this) {
            content = backupFiles.get(file);
        }
        if (content == null)
            send(exchange, 404, "text/plain; charset=utf-8", "No such backup: " + file);
        else
            send(exchange, 200, "application/octet-stream", content);
    }

    // ---- helpers ----

    /** The pay id followed by its 3-digit checksum: 1 plus, for each decimal digit d, the d-th prime. */
    static String billId(int payId) {
        int[] primes = {2, 3, 5, 7, 11, 13, 17, 19, 23, 29};
        int sum = 1;
        for (int n = payId; ; n /= 10) {
            sum += primes[n % 10];
            if (n < 10)
                break;
        }
        return String.format("%d%03d", payId, sum);
    }

    /** Today's Jalali date as yyyymmdd and the time as hhmmss. */
    @SuppressWarnings("deprecation") // ICU marks PersianCalendar deprecated; the app uses it too.
    private static int[] jalaliNow() {
        PersianCalendar c = new PersianCalendar();
        int date = c.get(PersianCalendar.YEAR) * 10000 + (c.get(PersianCalendar.MONTH) + 1) * 100
                + c.get(PersianCalendar.DAY_OF_MONTH);
        int time = c.get(PersianCalendar.HOUR_OF_DAY) * 10000 + c.get(PersianCalendar.MINUTE) * 100
                + c.get(PersianCalendar.SECOND);
        return new int[]{date, time};
    }

    private static String md5Hex(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)))
                hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Element readOperation(byte[] xml) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        Element root = factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml)).getDocumentElement();
        for (Element part : children(root))
            if (ENV_NS.equals(part.getNamespaceURI()) && "Body".equals(part.getLocalName()))
                return children(part).isEmpty() ? null : children(part).get(0);
        throw new IllegalArgumentException("No SOAP 1.1 Body in the request");
    }

    private static String actionName(HttpExchange exchange) {
        String action = String.valueOf(exchange.getRequestHeaders().getFirst("SOAPAction")).replace("\"", "");
        return action.substring(action.lastIndexOf('/') + 1);
    }

    private static List<Element> children(Element parent) {
        List<Element> list = new ArrayList<>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
            if (n.getNodeType() == Node.ELEMENT_NODE)
                list.add((Element) n);
        return list;
    }

    private static void require(Map<String, String> params, String... names) {
        for (String name : names)
            if (!params.containsKey(name))
                throw new IllegalArgumentException("Missing parameter: " + name);
    }

    private static int intParam(Map<String, String> params, String name) {
        try {
            return Integer.parseInt(params.get(name).trim());
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Parameter " + name + " is not an integer: " + params.get(name));
        }
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
                .replace("\r", "&#13;");
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        send(exchange, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0)
            exchange.getResponseBody().write(body);
    }
}
