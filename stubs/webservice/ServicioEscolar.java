// Stand-in for the school's web service, written for the app's tests and tries. It answers the
// endpoints the app calls (https on port 443 of localhost) from datos.json beside
// it and from what the app posted before. Dates in datos.json are days from the day it starts.
// Start it alone, from the project folder (README.md):
//   mvn -q test-compile exec:java -Dexec.mainClass=webservice.ServicioEscolar -Dexec.classpathScope=test
// The system properties stub.http.port, stub.https.port and stub.keystore change the defaults.
package webservice;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.UTF_8;

public class ServicioEscolar {

    private static final Gson GSON = new GsonBuilder().serializeNulls().create();
    private static final Map<String, JsonObject> llaves = new HashMap<>();
    private static JsonObject datos;
    private static int ids;
    private static boolean iniciado;

    public static void main(String[] args) {
        iniciar();
        System.out.println("Servicio escolar en https://localhost:" + Integer.getInteger("stub.https.port", 443));
    }

    public static synchronized void iniciar() {
        if (iniciado) return;
        try (Reader r = new InputStreamReader(ServicioEscolar.class.getResourceAsStream("/webservice/datos.json"), UTF_8)) {
            datos = JsonParser.parseReader(r).getAsJsonObject();
            fechas(datos, LocalDate.now());
            for (String db : datos.getAsJsonObject("colegios").keySet()) {
                JsonObject c = colegio(db);
                for (String k : List.of("notas", "faltas", "faltasBien", "observaciones", "mensajes"))
                    if (!c.has(k)) c.add(k, new JsonArray());
                lista(c, "mensajes").forEach(m -> m.addProperty("id", ++ids));
                lista(c, "observaciones").forEach(o -> o.addProperty("id_obe", String.valueOf(++ids)));
            }
            char[] clave = "changeit".toCharArray();
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(System.getProperty("stub.keystore", "target/stub-keystore.p12"))) {
                ks.load(in, clave);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, clave);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            // The app's host is "localhost": listen on 127.0.0.1 and on whatever else it resolves to (::1).
            Set<InetAddress> dirs = new LinkedHashSet<>(List.of(InetAddress.getByName("127.0.0.1")));
            dirs.addAll(Arrays.asList(InetAddress.getAllByName("localhost")));
            for (InetAddress d : dirs) {
                HttpsServer https = HttpsServer.create(new InetSocketAddress(d, Integer.getInteger("stub.https.port", 443)), 0);
                https.setHttpsConfigurator(new HttpsConfigurator(ssl));
                https.createContext("/", ServicioEscolar::atender);
                https.start();
            }
            iniciado = true;
        } catch (IOException | GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void atender(HttpExchange ex) throws IOException {
        String ruta = ex.getRequestURI().getPath();
        int i = ruta.indexOf("/v1/index.php/");
        ruta = i < 0 ? "" : ruta.substring(i + 14);
        Map<String, String> p = new HashMap<>();
        for (String par : new String(ex.getRequestBody().readNBytes(1 << 20), UTF_8).split("&")) {
            int j = par.indexOf('=');
            if (j > 0) p.put(URLDecoder.decode(par.substring(0, j), UTF_8), URLDecoder.decode(par.substring(j + 1), UTF_8));
        }
        int codigo = 200;
        JsonObject r;
        try {
            synchronized (ServicioEscolar.class) {
                if (!ruta.equals("login") && !llaves.containsKey(ex.getRequestHeaders().getFirst("Authorization"))) {
                    codigo = 401;
                    r = error("API KEY invalido");
                } else {
                    r = responder(ruta, ruta.split("/"), p);
                }
            }
            if (r == null) {
                codigo = 404;
                r = error("No existe " + ruta);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            codigo = 500;
            r = error(e.toString());
        }
        byte[] b = GSON.toJson(r).getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(codigo, b.length);
        ex.getResponseBody().write(b);
        ex.close();
    }

    private static JsonObject responder(String ruta, String[] a, Map<String, String> p) {
        if (ruta.equals("login")) {
            JsonObject u = uno(datos, "usuarios", "usuario", p.get("usuario"), "clave", p.get("clave"));
            if (u.size() == 0) return error("Usuario o contraseña incorrectos");
            String llave = UUID.randomUUID().toString().replace("-", "");
            llaves.put(llave, u);
            JsonObject c = colegio(s(u, "db_name"));
            return resp("apiKey", llave, "id_per", s(u, "id_per"), "usuario_id", s(u, "usuario_id"),
                    "db_name", s(u, "db_name"), "nombre_col", s(c, "nombre_col"), "bd", s(c, "bd"));
        }
        if (a.length < 2) return null;
        String db = p.containsKey("db_name") ? p.get("db_name") : a[a.length - 1];
        JsonObject c = colegio(db);
        if (c == null) return error("No existe la base de datos " + db);
        String hoy = LocalDate.now().toString();
        switch (a[0] + "/" + a[1]) {
            case "actividades/profesor":
                return resp("fec_ini", lista(c, "periodos").map(x -> s(x, "fec_ini")).min(Comparator.naturalOrder()).get(),
                        "fec_fin", lista(c, "periodos").map(x -> s(x, "fec_fin")).max(Comparator.naturalOrder()).get(),
                        "actividades", arr(donde(c, "actividades", "id_per", a[2]).map(x -> con(x,
                                "des_mat", campo(c, "materias", "cod_mat", s(x, "cod_mat"), "des_mat"),
                                "des_cur", campo(c, "cursos", "cod_cur", s(x, "cod_cur"), "des_cur")))));
            case "responsabilidad/academica": {
                JsonArray r = arr(donde(c, "asignaciones", "id_per", a[2]).map(x -> {
                    JsonObject cur = uno(c, "cursos", "cod_cur", s(x, "cod_cur"));
                    return obj("id", s(cur, "cod_niv") + "," + s(cur, "cod_gra") + "," + s(x, "cod_cur") + "," + s(x, "cod_mat"),
                            "label", campo(c, "materias", "cod_mat", s(x, "cod_mat"), "des_mat") + " - " + s(cur, "des_cur"));
                }));
                return r.size() == 0 ? error("El docente no tiene asignación académica") : resp("asignaturas", r);
            }
            case "periodos/notas": {
                JsonObject per = lista(c, "periodos").filter(x -> entre(hoy, x)).findFirst().orElse(null);
                return per == null ? error("No hay un periodo activo") : con(per, "error", false);
            }
            case "variables/faltas":
                return resp("modelo", s(c, "modelo"), "justificadas", s(c, "justificadas"), "totalizadas", s(c, "totalizadas"));
            case "estudiantes/faltas": {
                String cur = a[6], mat = a[7], dia = fecha(a[10]);
                JsonObject per = uno(c, "periodos", "id_peri", a[8]);
                boolean total = "totalizada".equals(s(c, "modelo"));
                String sem = String.valueOf(LocalDate.parse(dia).getDayOfWeek().getValue());
                return resp("estudiantes", estudiantes(c, cur),
                        "faltasMat", arr(donde(c, "faltas", "cod_cur", cur, "cod_mat", mat)
                                .filter(f -> total ? entre(s(f, "fec_fal"), per) : dia.equals(s(f, "fec_fal")))),
                        "faltasBien", arr(donde(c, "faltasBien", "cod_cur", cur, "cod_mat", mat, "fec_fal", dia)),
                        "jors_dia", arr(donde(c, "horario", "cod_cur", cur, "cod_mat", mat).filter(h -> s(h, "dias").contains(sem))
                                .map(h -> con(uno(c, "jornadas", "id_jhor", s(h, "id_jhor")), "id_mgh", s(h, "id_mgh"), "dia", sem))),
                        "modelo", s(c, "modelo"));
            }
            case "nota/maxmin": {
                JsonObject r = resp("tipo_evaluacion", s(c, "tipo_evaluacion"));
                for (String k : List.of("tipvalora", "varnotas"))
                    if (c.has(k)) r.add(k, c.get(k));
                return r;
            }
            case "notas/curso":
                return resp("notas", arr(donde(c, "notas", "cod_cur", a[3], "cod_mat", a[4], "id_peri", a[5], "cod_ins", a[6])));
            case "notas/materia":
                return resp("notas", arr(donde(c, "notas", "cod_cur", a[3], "cod_mat", a[4], "id_peri", a[5], "id_alu", a[6])));
            case "tipo/observacion":
                return resp("tipos", c.get("tipos"));
            case "observador/registradas":
                return resp("curso", campo(c, "cursos", "cod_cur", a[3], "des_cur"), "materia", campo(c, "materias", "cod_mat", a[4], "des_mat"),
                        "observaciones", arr(donde(c, "observaciones", "id_alu", a[2], "cod_mat", a[4]).map(o -> {
                            JsonObject autor = uno(c, "personal", "id_per", s(o, "id_per"));
                            String d = s(o, "des_obe");
                            return con(o, "des_toe", campo(c, "tipos", "cod_toe", s(o, "cod_toe"), "des_toe"),
                                    "des_per", campo(c, "periodos", "id_peri", s(o, "id_peri"), "des_per"),
                                    "des_mat_cor", campo(c, "materias", "cod_mat", s(o, "cod_mat"), "des_mat_cor"),
                                    "des_cor_obe", d.substring(0, Math.min(30, d.length())),
                                    "nom_per", s(autor, "nom_per"), "ape_per", s(autor, "ape_per"));
                        })));
            case "grados/profesor":
                return resp("grados", arr(cursos(c, a[2]).map(x -> obj("id", s(x, "cod_gra"), "label", s(x, "des_gra"), "ord_gra", s(x, "ord_gra"))).distinct()),
                        "funcionarios", arr(lista(c, "personal").map(f -> obj("id", buzon(c, f), "label", nombre(f),
                                "id_usuario", s(f, "usuario_id"), "tipo_usuario", s(f, "tipo_usuario"), "nom_per", s(f, "nom_per"),
                                "ape_per", s(f, "ape_per"), "cargo", s(f, "cargo"), "id_alu", "0",
                                "mats", donde(c, "asignaciones", "id_per", s(f, "id_per"))
                                        .map(x -> campo(c, "materias", "cod_mat", s(x, "cod_mat"), "des_mat")).distinct().collect(Collectors.joining(", ")),
                                "grad", cursos(c, s(f, "id_per")).map(x -> s(x, "des_gra")).distinct().collect(Collectors.joining(", "))))));
            case "secciones/profesor":
                return resp("secciones", arr(cursos(c, a[3]).filter(x -> a[2].equals(s(x, "cod_gra")))
                        .map(x -> obj("id", s(x, "cod_cur"), "label", s(x, "des_cur"))).distinct()));
            case "cargar/estudiantes":
                return resp("estudiantes", estudiantes(c, a[3]), "padres",
                        arr(lista(c, "padres").filter(x -> a[3].equals(campo(c, "estudiantes", "id_alu", s(x, "id_alu"), "cod_cur")))));
            case "instancias/materia": {
                JsonArray r = arr(donde(c, "instancias", "cod_mat", a[3]));
                if (r.size() == 0) r.add(obj("cod_ins", "-100", "des_ins", "Sin instancias configuradas"));
                return resp("instancias", r);
            }
            case "mensajes/recibidos":
                return resp("mensajes", arr(donde(c, "mensajes", "para", a[2])
                        .sorted(Comparator.comparing((JsonObject m) -> s(m, "fec_msg") + s(m, "hor_msg")).reversed()).map(m -> {
                            JsonObject rem = persona(c, s(m, "id_rem"));
                            JsonObject r = con(m, "rem", nombre(rem), "tip_usu", s(rem, "tipo_usuario"),
                                    "nom_est", nombre(uno(c, "estudiantes", "id_alu", s(m, "id_alu"))));
                            for (String k : List.of("arc", "arc2", "arc3", "arc4", "arc5"))
                                if (!r.has(k)) r.add(k, JsonNull.INSTANCE);
                            return r;
                        })));
            case "actualizar/notas":
                for (int i = 0; i < Integer.parseInt(p.get("tam")); i++) {
                    String[] v = p.get("notap" + i).split("_", -1);
                    nota(c, p, p.get("id_alu"), v[1], v[0]);
                }
                return resp("message", "Notas actualizadas");
            case "actualizar/nota":
                for (int i = 0; i < Integer.parseInt(p.get("tam")); i++) {
                    String[] v = p.get("notae" + i).split("_", -1);
                    nota(c, p, v[0], v[1], v[2]);
                }
                return resp("message", "Notas actualizadas");
            case "registro/falta":
                for (int i = 0; i < Integer.parseInt(p.get("tam")); i++) {
                    // faltaeN = id_alu_num_hor_tip_fal of the day fec_fal; faltatN = id_alu_cur_mat_fec_num_hor_jus_fal_tip_fal.
                    String[] v;
                    if (p.containsKey("faltat" + i)) {
                        v = p.get("faltat" + i).split("_", -1);
                    } else {
                        String[] e = p.get("faltae" + i).split("_", -1);
                        v = new String[]{e[0], p.get("cod_cur"), p.get("cod_mat"), p.get("fec_fal"), e[1], "injust", e[2]};
                    }
                    guardar(c, "faltas", obj("id_alu", v[0], "cod_cur", v[1], "cod_mat", v[2], "fec_fal", fecha(v[3]),
                            "num_hor", v[4], "jus_fal", v[5], "tip_fal", v[6]), borra(v[6]), "id_alu", "cod_cur", "cod_mat", "fec_fal", "jus_fal");
                }
                return resp("message", "Faltas registradas");
            case "registro/faltaBien":
                for (int i = 0; i < Integer.parseInt(p.get("tam")); i++) {
                    String[] v = p.get("faltab" + i).split("_", -1);
                    guardar(c, "faltasBien", obj("id_alu", v[0], "cod_cur", p.get("cod_cur"), "id_jhor", v[1], "fec_fal", fecha(p.get("fec_fal")),
                            "tipo_f", v[2], "just_fal", v[3], "txtj_fal", "", "id_usu_cre", p.get("id_usu_cre"), "fec_cre", hoy,
                            "cod_mat", p.get("cod_mat"), "id_falta_tipo", "", "dia", v[4]), borra(v[2]), "id_alu", "cod_cur", "cod_mat", "fec_fal", "id_jhor");
                }
                return resp("message", "Faltas registradas");
            case "registrar/observacion":
                if (uno(c, "tipos", "cod_toe", p.get("cod_toe")).size() == 0) return error("Seleccione el tipo de observación");
                c.getAsJsonArray("observaciones").add(obj("id_obe", String.valueOf(++ids), "id_alu", p.get("id_alu"), "cod_cur", p.get("cod_cur"),
                        "cod_mat", p.get("cod_mat"), "cod_toe", p.get("cod_toe"), "des_obe", p.get("des_obe"), "fec_ing_obe", fecha(p.get("fec_ing_obe")),
                        "fec_ini_obe", hoy, "id_peri", p.get("id_peri"), "id_per", p.get("id_per"), "cla_obe", p.get("cla_obe"), "noti_obe", "n"));
                return resp("message", "Observación registrada");
            case "registrar/mensaje":
                if (Integer.parseInt(p.get("tam")) == 0) return error("Seleccione al menos un destinatario");
                for (int i = 0; i < Integer.parseInt(p.get("tam")); i++) {
                    String[] d = p.get("dest" + i).split("_", -1);
                    c.getAsJsonArray("mensajes").add(obj("id", ++ids, "para", d[0], "id_alu", d[1], "tip_des", d[2], "id_rem", p.get("id_rem"),
                            "asu_msg", p.get("asu_msg"), "txt_msg", p.get("txt_msg"), "fec_msg", hoy,
                            "hor_msg", LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm:ss")), "est_msg", "e"));
                }
                return resp("message", "Mensaje enviado");
            case "actualizar/mensaje": {
                JsonObject m = uno(c, "mensajes", "id", p.get("id"));
                if (m.size() == 0) return error("No existe el mensaje " + p.get("id"));
                m.addProperty("est_msg", p.get("est_msg"));
                return resp("message", "Mensaje actualizado");
            }
            default:
                return null;
        }
    }

    // Turns every "fec_..." number of the data into the date that many days from today.
    private static void fechas(JsonElement e, LocalDate hoy) {
        if (e.isJsonArray()) e.getAsJsonArray().forEach(x -> fechas(x, hoy));
        if (e.isJsonObject()) for (Map.Entry<String, JsonElement> m : e.getAsJsonObject().entrySet()) {
            if (m.getKey().startsWith("fec_") && m.getValue().isJsonPrimitive() && m.getValue().getAsJsonPrimitive().isNumber())
                m.setValue(new JsonPrimitive(hoy.plusDays(m.getValue().getAsInt()).toString()));
            else fechas(m.getValue(), hoy);
        }
    }

    // The app sends dates as yyyy-M-d or yyyy-MM-dd; they are kept as yyyy-MM-dd.
    private static String fecha(String f) {
        return LocalDate.parse(f, DateTimeFormatter.ofPattern("yyyy-M-d")).toString();
    }

    private static boolean entre(String f, JsonObject periodo) {
        return s(periodo, "fec_ini").compareTo(f) <= 0 && f.compareTo(s(periodo, "fec_fin")) <= 0;
    }

    // A "*" or empty type removes the record.
    private static boolean borra(String tipo) {
        return tipo.isEmpty() || tipo.equals("*");
    }

    private static void nota(JsonObject c, Map<String, String> p, String alu, String ins, String nota) {
        guardar(c, "notas", obj("id_alu", alu, "cod_cur", p.get("cod_cur"), "cod_mat", p.get("cod_mat"), "id_peri", p.get("id_peri"),
                "cod_ins", ins, "nota", nota), nota.isEmpty(), "id_alu", "cod_cur", "cod_mat", "id_peri", "cod_ins");
    }

    // Replaces the records with the same key fields by n, or only removes them.
    private static void guardar(JsonObject c, String lista, JsonObject n, boolean borrar, String... clave) {
        c.getAsJsonArray(lista).asList().removeIf(e -> Arrays.stream(clave).allMatch(k -> Objects.equals(s(e.getAsJsonObject(), k), s(n, k))));
        if (!borrar) c.getAsJsonArray(lista).add(n);
    }

    private static JsonArray estudiantes(JsonObject c, String cur) {
        return arr(donde(c, "estudiantes", "cod_cur", cur).map(e -> con(e, "nom", s(e, "ape_per") + " " + s(e, "nom_per"))));
    }

    // The courses of a teacher's academic assignment.
    private static Stream<JsonObject> cursos(JsonObject c, String id_per) {
        return donde(c, "asignaciones", "id_per", id_per).map(x -> uno(c, "cursos", "cod_cur", s(x, "cod_cur")));
    }

    // The id of a staff member's mailbox, the one the app sends as id_rem: id_per when the school's bd is "s", else usuario_id.
    private static String buzon(JsonObject c, JsonObject f) {
        return s(f, "s".equals(s(c, "bd")) ? "id_per" : "usuario_id");
    }

    private static JsonObject persona(JsonObject c, String id) {
        return Stream.of(lista(c, "personal").filter(f -> id.equals(buzon(c, f))), donde(c, "padres", "id_usu", id),
                donde(c, "estudiantes", "id_alu", id)).flatMap(x -> x).findFirst().orElse(new JsonObject());
    }

    private static String nombre(JsonObject o) {
        return o.size() == 0 ? "" : s(o, "nom_per") + " " + s(o, "ape_per");
    }

    private static JsonObject colegio(String db) {
        return datos.getAsJsonObject("colegios").getAsJsonObject(db);
    }

    private static Stream<JsonObject> lista(JsonObject c, String k) {
        return c.has(k) ? c.getAsJsonArray(k).asList().stream().map(JsonElement::getAsJsonObject) : Stream.empty();
    }

    private static Stream<JsonObject> donde(JsonObject c, String k, String... kv) {
        return lista(c, k).filter(o -> {
            for (int i = 0; i < kv.length; i += 2)
                if (!Objects.equals(s(o, kv[i]), kv[i + 1])) return false;
            return true;
        });
    }

    private static JsonObject uno(JsonObject c, String k, String... kv) {
        return donde(c, k, kv).findFirst().orElse(new JsonObject());
    }

    private static String campo(JsonObject c, String k, String clave, String valor, String campo) {
        return s(uno(c, k, clave, valor), campo);
    }

    private static String s(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static JsonArray arr(Stream<JsonObject> st) {
        JsonArray a = new JsonArray();
        st.forEach(a::add);
        return a;
    }

    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2)
            o.add((String) kv[i], kv[i + 1] instanceof JsonElement ? (JsonElement) kv[i + 1] : GSON.toJsonTree(kv[i + 1]));
        return o;
    }

    private static JsonObject con(JsonObject o, Object... kv) {
        JsonObject r = o.deepCopy();
        obj(kv).entrySet().forEach(e -> r.add(e.getKey(), e.getValue()));
        return r;
    }

    private static JsonObject resp(Object... kv) {
        return con(obj(kv), "error", false);
    }

    private static JsonObject error(String mensaje) {
        return obj("error", true, "message", mensaje);
    }
}
