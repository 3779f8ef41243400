// Stand-in for the e-Concours web service, its backup address service (baseurl.php) and its payment SMS list
// (mespaiementsms), for running and testing the app here.
// Catalogue, FAQ, contacts, info-rapide, app version and payment modes are read from a plain data file
// (system property econcours.data, default stubs/econcours/data.txt); accounts and registrations live in memory.
// Payments answer unpaid unless a test marks them paid (markPaid); SMS are kept (sentMessages), not sent.
// Run alone: java stubs/econcours/EConcoursServer.java [port]
package econcours;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.UTF_8;

public class EConcoursServer {
    static final String SVC = "/econcourswebservice/webresources/inscriptionService/";
    /** The SMS-payment message; the app copies the code from characters 53 to 62, so this prefix is 53 characters long. */
    static final String SMS_PREFIX = "e-Concours: paiement de 800 F CFA recu. Votre code : ";

    /** An SMS the app asked the gateway (confirmeMessage) to send. */
    public record Sms(String telephone, String message) {}

    private final HttpServer http;
    private final Map<String, List<String[]>> data = new HashMap<>();
    private final List<Map<String, Object>> comptes = new ArrayList<>();
    private final List<Map<String, Object>> inscriptions = new ArrayList<>();
    private final Set<String> paid = new HashSet<>();
    private final Map<String, String[]> smsCodes = new HashMap<>(); // payer phone -> {code, date_envoi}
    private final List<Sms> sms = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private String androidVersion;
    private Reply smsFailure;

    private EConcoursServer(int port, Path dataFile) throws IOException {
        for (String line : Files.readAllLines(dataFile, UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) continue;
            String[] f = Arrays.stream(line.split("\\|", -1)).map(String::trim).toArray(String[]::new);
            data.computeIfAbsent(f[0], k -> new ArrayList<>()).add(Arrays.copyOfRange(f, 1, f.length));
        }
        androidVersion = setting("androidVersion");
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts the server on 127.0.0.1 ({@code port} 0 = a free port), with the data file of system property econcours.data. */
    public static EConcoursServer start(int port) throws IOException {
        return new EConcoursServer(port, Path.of(System.getProperty("econcours.data", "stubs/econcours/data.txt")));
    }

    public String baseUrl() { return "http://127.0.0.1:" + http.getAddress().getPort() + "/"; }

    public void stop() { http.stop(0); }

    /**
     * Marks a payment as made at the billing service. The key is what each flow identifies the payment by:
     * ARZEKA: the order, which is the registration's idInscription (the {@code order} of the payment page in
     * validerInscription's {@code data}); Orange Money and Moov Money: the payer's phone ({@code e_pay_phone});
     * SMS 3388: the payer's phone, after which mespaiementsms lists for that phone an SMS with the code to type.
     * A marked payment stays valid; it is not used up by a registration.
     */
    public synchronized void markPaid(String key) { paid.add(key); }

    /** The URL the ARZEKA payment page of this order redirects to (302) now: success once the order is marked paid, failure before. */
    public synchronized String arzekaRedirect(String order) {
        Map<String, Object> i = inscription(order);
        return baseUrl() + "arzeka/retour?" + (paid.contains(order)
                ? "paymentInfo=COMPLETED&status=SUCCESS&transId=ARZ" + order + "&transTimeStamp=" + System.currentTimeMillis()
                  + "&paymentMethod=ARZEKA&accountInfo=" + (i == null ? "" : i.get("tel")) + "&paymentRequestID=" + order
                : "paymentInfo=NOT_COMPLETED&status=FAILED&paymentRequestID=" + order);
    }

    /** Makes the SMS gateway (confirmeMessage) answer this status and body without sending, as when it fails; null status sends again. */
    public synchronized void failSms(Integer status, String body) { smsFailure = status == null ? null : text(status, body); }

    /** The SMS received by confirmeMessage, oldest first. */
    public synchronized List<Sms> sentMessages() { return List.copyOf(sms); }

    /** Publishes a new app version in homeData (compared part by part with the app's "5.5"). */
    public synchronized void publishVersion(String version) { androidVersion = version; }

    /** Sets the info-rapide flag answered by infoRapide ("O" = shown), in place of the data file's infoRapideActif. */
    public synchronized void setInfoRapideActif(String actif) { row("setting", "infoRapideActif")[1] = actif; }

    public static void main(String[] args) throws IOException {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 8080).baseUrl());
    }

    // ---- HTTP

    record Reply(int status, String type, String body, String location) {}

    static Reply ok(Object json) { return new Reply(200, "application/json; charset=utf-8", json(json), null); }

    static Reply text(int status, String body) { return new Reply(status, "text/plain; charset=utf-8", body, null); }

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String body = new String(ex.getRequestBody().readAllBytes(), UTF_8);
            String type = Objects.toString(ex.getRequestHeaders().getFirst("Content-Type"), "");
            Map<String, String> p = form(type.contains("json") ? "" : body);
            form(ex.getRequestURI().getRawQuery()).forEach(p::putIfAbsent);
            Reply r;
            try {
                synchronized (this) { r = route(ex.getRequestURI().getPath(), p, body); }
            } catch (RuntimeException e) {
                r = text(500, String.valueOf(e));
            }
            byte[] out = r.body().getBytes(UTF_8);
            ex.getResponseHeaders().set("Content-Type", r.type());
            if (r.location() != null) ex.getResponseHeaders().set("Location", r.location());
            ex.sendResponseHeaders(r.status(), out.length == 0 ? -1 : out.length);
            ex.getResponseBody().write(out);
        }
    }

    private Reply route(String path, Map<String, String> p, String body) {
        if (path.startsWith(SVC)) return switch (path.substring(SVC.length())) {
            case "homeData" -> ok(homeData());
            case "connecter" -> connecter(p);
            case "demandeAccess" -> text(200, "true");
            case "compte" -> ok(compte(p));
            case "confirmeMessage" -> {
                if (smsFailure != null) yield smsFailure;
                sms.add(new Sms(p.get("telephone"), p.get("message")));
                yield text(200, "true");
            }
            case "testLogin" -> testLogin(p);
            case "updatePassword" -> updatePassword(p);
            case "infoRapide" -> ok(obj("actif", setting("infoRapideActif"), "libelle", setting("infoRapide")));
            case "listeCategorieConcoursOuverts" ->
                    ok(rows("categorie").stream().map(r -> obj("idCategorieConcours", r[0], "libelle", r[1])).toList());
            case "listeConcours" -> row("categorie", p.get("idCategorie")) == null ? text(404, "") : ok(rows("concours").stream()
                    .filter(k -> k[1].equals(p.get("idCategorie")))
                    .map(k -> obj("idConcours", k[0], "libelleConcours", k[2], "listeCentres", refs("centre", k[6], "idCentre", "libelleCentre"),
                            "listeDomaines", refs("domaine", k[7], "idDomaine", "libelleDomaine"),
                            "listeNiveaux", refs("niveau", k[8], "idNiveau", "libelleNiveau")))
                    .toList());
            case "listeQuestionsReponses" -> ok(rows("faq").stream().map(r -> obj("question", r[0], "reponse", r[1])).toList());
            case "concoursOuvert" -> ok(concours(p.get("idConcours")) == null ? List.of()
                    : List.of(obj("paragraphe", concours(p.get("idConcours"))[9])));
            case "modesPaiements" -> ok(rows("mode").stream().map(r -> obj("networrk", r[0], "flagActif", r[1])).toList());
            case "validerInscription" -> ok(validerInscription(p));
            case "checkValidateOrReset" -> ok(checkValidateOrReset(jsonField(body, "idInscription")));
            case "postArzekaBackOrderinfo" -> ok(arzekaBackOrder(jsonField(body, "paymentRequestID"), jsonField(body, "transId")));
            case "api_payement_mobicash" -> ok(obj("codeErreur", "0", "messageErreur", paid.contains(p.get("telephone"))
                    ? "Paiement Moov Money reçu du " + p.get("telephone") + ". Validez votre inscription."
                    : "Aucun paiement Moov Money reçu du " + p.get("telephone") + ". Composez *555*6# pour payer, puis validez votre inscription."));
            case "inscriptionData" -> ok(inscriptionData(p));
            case "updateCompte" -> ok(updateCompte(p));
            case "concoursCentre" -> ok(concours(p.get("idConcours")) == null ? List.of()
                    : refs("centre", concours(p.get("idConcours"))[6], "idCentre", "libelleCentre"));
            case "updateInscriptionData" -> ok(updateInscriptionData(p));
            default -> text(404, "");
        };
        if (path.equals("/stgv/baseurl.php")) return text(200, baseUrl());
        if (path.equals("/stgv/mescodes/public/mespaiementsms")) return ok(paiementsSms(p.get("numero_pay")));
        if (path.equals("/arzeka/pay"))
            return inscription(p.get("order")) == null ? text(404, "") : new Reply(302, "text/plain", "", arzekaRedirect(p.get("order")));
        if (path.equals("/arzeka/retour")) return text(200, "Retour du paiement ARZEKA");
        return text(404, "");
    }

    // ---- accounts

    private Map<String, Object> compte(Map<String, String> p) {
        String tel = p.getOrDefault("login", ""), cnib = p.getOrDefault("cnib", "");
        if (tel.isEmpty() || p.getOrDefault("password", "").isEmpty()) return result(false, "Téléphone et mot de passe obligatoires");
        if (account(tel) != null) return result(false, "Un compte existe déjà pour le numéro " + tel);
        if (!cnib.isEmpty() && comptes.stream().anyMatch(c -> cnib.equals(c.get("numCnib"))))
            return result(false, "Un compte existe déjà pour la CNIB " + cnib);
        comptes.add(obj("idCandidat", String.valueOf(comptes.size() + 1), "tel", tel, "motDePasse", p.get("password"),
                "nom", p.get("nom"), "prenom", p.get("prenom"), "sexe", p.get("sexe"), "dateNaissance", p.get("dateNaissance"),
                "lieuNaissance", p.get("lieuNaissance"), "paysNaissance", p.get("paysNaissance"), "numCnib", cnib,
                "dateCnib", p.get("dateCnib"), "nomJeuneFille", p.get("nomJeuneFille"), "civilite", null, "email", null, "telSecondaire", null));
        return result(true, "Votre compte a été créé avec succès");
    }

    private Reply connecter(Map<String, String> p) {
        Map<String, Object> c = account(p.get("login"));
        return c != null && c.get("motDePasse").equals(p.get("password")) ? ok(List.of(c)) : text(401, "");
    }

    private Reply testLogin(Map<String, String> p) {
        Map<String, Object> c = account(p.get("login"));
        return c == null ? text(404, "-1") : ok(List.of(c));
    }

    private Reply updatePassword(Map<String, String> p) {
        Map<String, Object> c = candidat(p.get("idCandidat"));
        if (c == null || !c.get("tel").equals(p.get("login")) || p.getOrDefault("password", "").isEmpty()) return text(404, "-1");
        c.put("motDePasse", p.get("password"));
        return text(200, "true");
    }

    private Map<String, Object> updateCompte(Map<String, String> p) {
        Map<String, Object> c = authenticated(p);
        if (c == null) return result(false, "Identification du compte impossible");
        String cnib = p.getOrDefault("numeroCnib", "");
        if (!cnib.isEmpty() && comptes.stream().anyMatch(o -> o != c && cnib.equals(o.get("numCnib")))) return result(false, "Cette CNIB est déjà utilisée");
        for (String k : List.of("nom", "prenom", "lieuNaissance", "sexe", "dateNaissance", "dateCnib", "civilite", "nomJeuneFille", "telSecondaire"))
            if (p.containsKey(k)) c.put(k, p.get(k));
        c.put("numCnib", cnib);
        c.put("email", p.get("mail"));
        return result(true, "Votre profil a été mis à jour");
    }

    private Map<String, Object> account(String tel) {
        return comptes.stream().filter(c -> c.get("tel").equals(tel)).findFirst().orElse(null);
    }

    private Map<String, Object> candidat(String id) {
        return comptes.stream().filter(c -> c.get("idCandidat").equals(id)).findFirst().orElse(null);
    }

    /** The account of idCandidat if login and password (the stored md5) match it. */
    private Map<String, Object> authenticated(Map<String, String> p) {
        Map<String, Object> c = candidat(p.get("idCandidat"));
        return c != null && c.get("tel").equals(p.get("login")) && c.get("motDePasse").equals(p.get("password")) ? c : null;
    }

    // ---- registrations and payments

    private Map<String, Object> validerInscription(Map<String, String> p) {
        Map<String, Object> c = candidat(p.get("id_candidat"));
        String[] k = concours(p.get("id_concours"));
        if (c == null || (p.containsKey("password") && !c.get("motDePasse").equals(p.get("password")))) return erreur("Candidat inconnu");
        if (k == null) return erreur("Concours inconnu");
        if (!ids(k[6]).contains(p.get("id_centre"))) return erreur("Choisissez un centre de composition");
        if (!ids(k[7]).isEmpty() && !ids(k[7]).contains(p.get("id_domaine"))) return erreur("Choisissez un domaine");
        if (!ids(k[8]).contains(p.get("id_niveau"))) return erreur("Choisissez un niveau");
        if (inscriptions.stream().anyMatch(i -> i.get("idCanidat").equals(c.get("idCandidat")) && i.get("idConcours").equals(k[0])))
            return erreur("Vous êtes déjà inscrit à ce concours");
        String choix = p.getOrDefault("e_pay_choix", ""), phone = p.getOrDefault("e_pay_phone", ""), code = p.getOrDefault("e_pay_code", "");
        String trans, smsPhone = "";
        switch (choix) {
            case "ARZEKA" -> trans = "";
            case "ORANGE", "ONATEL" -> {
                if (!paid.contains(phone))
                    return erreur("Aucun paiement " + (choix.equals("ORANGE") ? "Orange" : "Moov") + " Money reçu du " + phone);
                trans = choix.substring(0, 2) + System.currentTimeMillis();
            }
            case "SMS" -> {
                smsPhone = smsCodes.entrySet().stream().filter(e -> e.getValue()[0].equals(code)).map(Map.Entry::getKey).findFirst().orElse("");
                if (smsPhone.isEmpty()) return erreur("Code de paiement " + code + " inconnu ou non payé");
                trans = code;
            }
            default -> { return erreur("Mode de paiement inconnu"); }
        }
        String[] centre = row("centre", p.get("id_centre"));
        Map<String, Object> i = obj("idInscription", String.valueOf(inscriptions.size() + 1), "idCanidat", c.get("idCandidat"),
                "idConcours", k[0], "libelleConcours", k[2], "idSession", setting("annee"), "annee", setting("annee"),
                "idCentre", centre[0], "libelleCentre", centre[1], "codeCentre", centre[2], "region", centre[3],
                "idDomaine", p.get("id_domaine"), "idNiveau", p.get("id_niveau"), "etatInscription", "0",
                "recepisse", "", "dateRecepisse", "", "thirdPartyTransId", "", "codeSms", k[3], "NumEnvoiSms", "",
                "nbPoste", k[4], "lbPoste", k[5],
                "conditionDepotCentre", setting("conditionDepotCentre"), "conditionDepotRegion", setting("conditionDepotRegion"),
                "nom", p.get("e_nom"), "prenom", p.get("e_prenom"), "sexe", p.get("e_sexe"), "dateNaissance", p.get("e_date_naissance"),
                "lieuNaissance", p.get("e_lieu_naissance"), "paysNaissance", p.get("e_pays_naissance"),
                "numeroCnib", p.get("e_cnib1"), "dateDelivreCnib", p.get("e_date_cnib"), "tel", p.get("e_tel1"), "mail", p.get("e_e_mail"),
                "ecole", p.get("e_etablissement"), "refDiplome", p.get("e_ref_diplome"), "dateDiplome", isoDate(p.get("e_date_diplome")),
                "libelleDiplome", p.get("e_intitule_diplome"));
        inscriptions.add(i);
        if (choix.equals("ARZEKA")) return obj("codeErreur", "0", "data", payUrl(i));
        valider(i, trans, smsPhone);
        return obj("idInscription", i.get("idInscription"));
    }

    private Map<String, Object> checkValidateOrReset(String id) {
        Map<String, Object> i = inscription(id);
        if (i == null) return erreur("Inscription inconnue");
        if (paid.contains(id) && !valide(i)) valider(i, "ARZ" + id, "");
        return obj("codeErreur", "0", "data", valide(i) ? null : payUrl(i));
    }

    private Map<String, Object> arzekaBackOrder(String order, String transId) {
        Map<String, Object> i = inscription(order);
        if (i == null) return erreur("Commande ARZEKA inconnue");
        if (!paid.contains(order)) return erreur("Paiement ARZEKA non confirmé");
        if (!valide(i)) valider(i, transId == null ? "ARZ" + order : transId, "");
        return obj("codeErreur", "0", "data", null);
    }

    private List<Map<String, Object>> paiementsSms(String tel) {
        if (!paid.contains(tel)) return List.of();
        String[] s = smsCodes.computeIfAbsent(tel, t -> new String[] {String.format("EC%08d", random.nextInt(100_000_000)),
                LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"))});
        return List.of(obj("telephone", tel, "msg", SMS_PREFIX + s[0], "date_envoi", s[1]));
    }

    private List<Map<String, Object>> inscriptionData(Map<String, String> p) {
        Map<String, Object> c = candidat(p.get("idCandidat"));
        if (c == null || !c.get("numCnib").equals(p.get("cnib")) || (p.containsKey("password") && !c.get("motDePasse").equals(p.get("password"))))
            return List.of();
        return inscriptions.stream().filter(i -> i.get("idCanidat").equals(c.get("idCandidat"))).toList();
    }

    private Map<String, Object> updateInscriptionData(Map<String, String> p) {
        Map<String, Object> c = authenticated(p);
        if (c == null) return result(false, "Identification du compte impossible");
        Map<String, Object> i = inscriptions.stream()
                .filter(o -> o.get("idCanidat").equals(c.get("idCandidat")) && o.get("idConcours").equals(p.get("idConcours")))
                .findFirst().orElse(null);
        if (i == null) return result(false, "Inscription introuvable");
        if (!ids(concours(p.get("idConcours"))[6]).contains(p.get("idCentre"))) return result(false, "Choisissez un centre de composition");
        String[] centre = row("centre", p.get("idCentre"));
        i.putAll(obj("idCentre", centre[0], "libelleCentre", centre[1], "codeCentre", centre[2], "region", centre[3]));
        for (String k : List.of("libelleDiplome", "ecole", "refDiplome")) i.put(k, p.get(k));
        i.put("dateDiplome", isoDate(p.get("dateDiplome")));
        return result(true, "Votre inscription a été modifiée");
    }

    private Map<String, Object> inscription(String id) {
        return inscriptions.stream().filter(i -> i.get("idInscription").equals(id)).findFirst().orElse(null);
    }

    private String payUrl(Map<String, Object> i) { return baseUrl() + "arzeka/pay?order=" + i.get("idInscription"); }

    private static boolean valide(Map<String, Object> i) { return "4".equals(i.get("etatInscription")); }

    private long nbValide() { return inscriptions.stream().filter(EConcoursServer::valide).count(); }

    private void valider(Map<String, Object> i, String trans, String smsPhone) {
        i.putAll(obj("recepisse", String.format("%06d", nbValide() + 1), "dateRecepisse", LocalDate.now().toString(),
                "thirdPartyTransId", trans, "NumEnvoiSms", smsPhone, "etatInscription", "4"));
    }

    private List<Object> homeData() {
        return List.of(obj("annee", setting("annee"), "debutInscription", millis(setting("debutInscription")),
                        "finInscription", millis(setting("finInscription")), "androidVersion", androidVersion,
                        "androidPackage", setting("androidPackage"), "reclamation", setting("reclamation")),
                obj("nbConcours", rows("concours").size(), "nbValide", nbValide()),
                rows("contact").stream().map(r -> obj("valeur", r[0])).toList());
    }

    static Map<String, Object> result(boolean succes, String message) { return obj("succes", succes, "libelleMessage", message); }

    static Map<String, Object> erreur(String message) { return obj("codeErreur", "1", "data", null, "messageErreur", message); }

    // ---- data file

    private List<String[]> rows(String kind) { return data.getOrDefault(kind, List.of()); }

    private String[] row(String kind, String id) {
        return rows(kind).stream().filter(r -> r[0].equals(id)).findFirst().orElse(null);
    }

    private String[] concours(String id) { return row("concours", id); }

    private String setting(String name) { String[] r = row("setting", name); return r == null ? "" : r[1]; }

    private List<Map<String, Object>> refs(String kind, String ids, String idKey, String labelKey) {
        return ids(ids).stream().map(id -> obj(idKey, id, labelKey, row(kind, id)[1])).toList();
    }

    static List<String> ids(String list) {
        return list.isBlank() ? List.of() : Arrays.stream(list.split(",")).map(String::trim).toList();
    }

    /** The app sends dates as dd/MM/yyyy; the service gives them back as yyyy-MM-dd, as UpdateConcours reads dateDiplome. */
    static String isoDate(String d) {
        return d != null && d.matches("\\d{2}/\\d{2}/\\d{4}") ? d.substring(6) + "-" + d.substring(3, 5) + "-" + d.substring(0, 2) : d;
    }

    static long millis(String date) { return LocalDate.parse(date).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli(); }

    // ---- form, JSON

    static Map<String, String> form(String s) {
        Map<String, String> m = new HashMap<>();
        if (s != null && !s.isEmpty()) for (String kv : s.split("&")) {
            int e = kv.indexOf('=');
            m.putIfAbsent(URLDecoder.decode(e < 0 ? kv : kv.substring(0, e), UTF_8), e < 0 ? "" : URLDecoder.decode(kv.substring(e + 1), UTF_8));
        }
        return m;
    }

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static String json(Object o) { StringBuilder b = new StringBuilder(); write(b, o); return b.toString(); }

    static void write(StringBuilder b, Object o) {
        if (o == null || o instanceof Number || o instanceof Boolean) b.append(o);
        else if (o instanceof Map<?, ?> m) {
            String sep = "{";
            for (Map.Entry<?, ?> e : m.entrySet()) { b.append(sep); write(b, e.getKey().toString()); b.append(':'); write(b, e.getValue()); sep = ","; }
            b.append(m.isEmpty() ? "{}" : "}");
        } else if (o instanceof Collection<?> c) {
            String sep = "[";
            for (Object v : c) { b.append(sep); write(b, v); sep = ","; }
            b.append(c.isEmpty() ? "[]" : "]");
        } else {
            b.append('"');
            for (char ch : o.toString().toCharArray()) {
                if (ch == '"' || ch == '\\') b.append('\\').append(ch);
                else if (ch < 0x20) b.append(String.format("\\u%04x", (int) ch));
                else b.append(ch);
            }
            b.append('"');
        }
    }

    /** The value of a top-level string or number field of a JSON object, null if absent or null. */
    static String jsonField(String json, String key) {
        Matcher m = Pattern.compile("\"" + Pattern.quote(key) + "\"\\s*:\\s*(?:\"((?:[^\"\\\\]|\\\\.)*)\"|([^,}\\s]+))").matcher(json);
        if (!m.find()) return null;
        if (m.group(1) == null) return m.group(2).equals("null") ? null : m.group(2);
        StringBuilder b = new StringBuilder();
        String s = m.group(1);
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            if (ch != '\\') { b.append(ch); continue; }
            ch = s.charAt(++i);
            switch (ch) {
                case 'u' -> { b.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16)); i += 4; }
                case 'n' -> b.append('\n');
                case 't' -> b.append('\t');
                case 'r' -> b.append('\r');
                case 'b' -> b.append('\b');
                case 'f' -> b.append('\f');
                default -> b.append(ch);
            }
        }
        return b.toString();
    }
}
