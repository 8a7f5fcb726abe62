/*
 * Stand-in for the questionnaire engine that PKCServiceClient talks to (paths under /pkc/): topics,
 * topic search and keyword suggestions, questionnaire sessions walked question by question with the
 * answers given, results scored from those answers, info cards, info links and their pages,
 * medication suggestions and a printable copy of the results. It answers in the XML shapes that
 * services/pkc/XMLParser reads. Data: stubs/standin/data/pkc-topics.json.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class PkcService implements HttpHandler
{
	private static final JsonObject DATA = JsonParser.parseString(StandInServer.data("pkc-topics.json")).getAsJsonObject();
	private static final Pattern NUMBER = Pattern.compile("-?\\d+(\\.\\d+)?");

	// sessions by id, shared by every test in the JVM
	private static final Map<String, Session> SESSIONS = new ConcurrentHashMap<>();
	private static final AtomicInteger IDS = new AtomicInteger();

	private static final class Session
	{
		final JsonObject topic;
		// the answers given, by EntNo: value and note
		Map<String, String[]> answers = new LinkedHashMap<>();

		Session(JsonObject topic)
		{
			this.topic = topic;
		}
	}

	private static final class Failure extends Exception
	{
		final int status;

		Failure(int status, String message)
		{
			super(message);
			this.status = status;
		}
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException
	{
		byte[] body = StandInServer.body(exchange);
		Map<String, String> params = StandInServer.params(exchange, body);
		String[] p = exchange.getRequestURI().getPath().substring("/pkc/".length()).split("/");
		String route = exchange.getRequestMethod() + " " + p[0] + (p.length > 2 ? "/*/" + p[2] : p.length > 1 ? "/*" : "");
		try
		{
			String xml;
			switch (route)
			{
				case "GET topics":
					xml = topics(params.get("keyword"));
					break;
				case "GET keywords":
					xml = keywords(params.containsKey("query") ? params.get("query").toLowerCase(Locale.US) : "");
					break;
				case "POST sessions":
					Session session = new Session(topic(params.get("topic")));
					String id = "s" + IDS.incrementAndGet();
					SESSIONS.put(id, session);
					xml = document(id, session, path(session).get(0), null, false);
					break;
				case "POST sessions/*/next":
				case "POST sessions/*/previous":
					xml = step(p[1], answers(body), params.get("qst"), p[2].equals("next"));
					break;
				case "POST sessions/*/results":
					session(p[1]).answers = answers(body);
					xml = document(p[1], session(p[1]), null, null, true);
					break;
				case "GET infocards/*":
					JsonObject card = card(p[1]);
					xml = "<Response" + attr("InfoCardID", p[1]) + attr("ScreenerID", str(card, "screener")) + attr("Title", str(card, "topic"))
							+ attr("Description", str(card, "description")) + attr("Keywords", join(card.getAsJsonArray("keywords"))) + ">"
							+ escape(str(card, "content")) + "</Response>";
					break;
				case "GET links/*":
					link(p[1]);
					xml = "<MmPres" + attr("RecNo", p[1]) + attr("Url", StandInServer.baseUrl() + "/pkc/media/" + p[1]) + "/>";
					break;
				case "GET media/*":
					JsonObject link = link(p[1]);
					StandInServer.send(exchange, 200, "text/html; charset=utf-8", "<html><body><h2>" + escape(str(link, "title"))
							+ "</h2><p>" + escape(str(link, "text")) + "</p></body></html>");
					return;
				case "GET medications":
				case "GET medications/*":
					xml = medications(params);
					break;
				case "POST print":
					xml = "<Response Format=\"pdf\">" + Base64.getEncoder().encodeToString(pdf(params.get("title"), body)) + "</Response>";
					break;
				default:
					throw new Failure(404, "No such resource: " + exchange.getRequestURI().getPath());
			}
			StandInServer.send(exchange, 200, "application/xml; charset=utf-8", xml);
		}
		catch (Failure f)
		{
			StandInServer.send(exchange, f.status, "application/xml; charset=utf-8", "<Error>" + escape(f.getMessage()) + "</Error>");
		}
	}

	//----------------------------------
	// topics
	//----------------------------------

	private static List<JsonObject> all(String key)
	{
		List<JsonObject> list = new ArrayList<>();
		for (JsonElement e : DATA.getAsJsonArray(key))
			list.add(e.getAsJsonObject());
		return list;
	}

	private static JsonObject topic(String cplNo) throws Failure
	{
		for (JsonObject topic : all("topics"))
			if (str(topic, "cplNo").equals(cplNo))
				return topic;
		throw new Failure(404, "No topic " + cplNo + ".");
	}

	private static JsonObject card(String cplNo) throws Failure
	{
		for (JsonObject card : all("infocards"))
			if (str(card, "cplNo").equals(cplNo))
				return card;
		throw new Failure(404, "No info card " + cplNo + ".");
	}

	private static JsonObject link(String id) throws Failure
	{
		JsonObject links = DATA.getAsJsonObject("links");
		if (!links.has(id))
			throw new Failure(404, "No info link " + id + ".");
		return links.getAsJsonObject(id);
	}

	/** The topic list, or the topics whose name or keywords hold the keyword. */
	private static String topics(String keyword)
	{
		StringBuilder x = new StringBuilder("<CplList>");
		List<JsonObject> topics = all("topics");
		topics.addAll(all("infocards"));
		for (JsonObject topic : topics)
		{
			String words = (str(topic, "topic") + "|" + join(topic.getAsJsonArray("keywords"))).toLowerCase(Locale.US);
			if (keyword == null || words.contains(keyword.toLowerCase(Locale.US)))
				x.append("<Coupler").append(attr("CplNo", str(topic, "cplNo"))).append(attr("Topic", str(topic, "topic")))
						.append(attr("STopic", topic.has("name") ? str(topic, "name") : str(topic, "topic")))
						.append(attr("Revision", str(topic, "rev"))).append(attr("Category", topic.has("category") ? str(topic, "category") : "1")).append("/>");
		}
		return x.append("</CplList>").toString();
	}

	private static String keywords(String query)
	{
		TreeSet<String> found = new TreeSet<>();
		List<JsonObject> topics = all("topics");
		topics.addAll(all("infocards"));
		for (JsonObject topic : topics)
			for (JsonElement keyword : topic.getAsJsonArray("keywords"))
				if (keyword.getAsString().contains(query))
					found.add(keyword.getAsString());
		StringBuilder x = new StringBuilder("<Keywords>");
		for (String keyword : found)
			x.append("<Keyword").append(attr("Name", keyword)).append("/>");
		return x.append("</Keywords>").toString();
	}

	/** Suggestions by name prefix, or the EntNos of the named medications ("names", split by |). */
	private static String medications(Map<String, String> params)
	{
		String prefix = params.containsKey("prefix") ? params.get("prefix").toLowerCase(Locale.US) : null;
		List<String> names = new ArrayList<>();
		for (String name : params.containsKey("names") ? params.get("names").split("\\|") : new String[0])
			names.add(name.toLowerCase(Locale.US));
		StringBuilder x = new StringBuilder("<MedList>");
		for (JsonObject medication : all("medications"))
		{
			String name = str(medication, "name");
			if (prefix != null ? !prefix.isEmpty() && name.toLowerCase(Locale.US).startsWith(prefix) : names.contains(name.toLowerCase(Locale.US)))
				x.append("<Med").append(attr("Name", name)).append(attr("EntNo", str(medication, "ent"))).append("/>");
		}
		return x.append("</MedList>").toString();
	}

	//----------------------------------
	// sessions
	//----------------------------------

	private static Session session(String id) throws Failure
	{
		Session session = SESSIONS.get(id);
		if (session == null)
			throw new Failure(404, "No session " + id + ".");
		return session;
	}

	/** The answers a request carries: FndInfo elements with EntNo, Value and Note. */
	private static Map<String, String[]> answers(byte[] body) throws Failure
	{
		Map<String, String[]> answers = new LinkedHashMap<>();
		if (body.length == 0)
			return answers;
		try
		{
			Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(body));
			NodeList infos = document.getElementsByTagName("FndInfo");
			for (int i = 0; i < infos.getLength(); i++)
			{
				Element info = (Element) infos.item(i);
				answers.put(info.getAttribute("EntNo"), new String[]{info.getAttribute("Value"), info.getAttribute("Note")});
			}
		}
		catch (Exception e)
		{
			throw new Failure(400, "The answers are not readable: " + e.getMessage());
		}
		return answers;
	}

	/** The questions the answers lead through: a question with "ifAny" only when one of those is answered. */
	private static List<JsonObject> path(Session session)
	{
		List<JsonObject> path = new ArrayList<>();
		for (JsonElement e : session.topic.getAsJsonArray("questions"))
		{
			JsonObject question = e.getAsJsonObject();
			boolean shown = !question.has("ifAny");
			for (JsonElement ent : shown ? new JsonArray() : question.getAsJsonArray("ifAny"))
				shown |= session.answers.containsKey(ent.getAsString());
			if (shown)
				path.add(question);
		}
		return path;
	}

	/** The question after (or before) question qst on the path the answers lead through. */
	private static String step(String id, Map<String, String[]> answers, String qst, boolean next) throws Failure
	{
		Session session = session(id);
		session.answers = answers;
		List<JsonObject> path = path(session);
		int index = -1;
		for (int i = 0; i < path.size(); i++)
			if (str(path.get(i), "id").equals(qst))
				index = i;
		String alert = null;
		if (next && index >= 0)
			for (JsonElement resp : path.get(index).getAsJsonArray("resps"))
				if (resp.getAsJsonObject().has("alert") && answers.containsKey(str(resp.getAsJsonObject(), "ent")))
					alert = str(resp.getAsJsonObject(), "alert");
		int target = next ? index + 1 : Math.max(index - 1, 0);
		return document(id, session, target < path.size() ? path.get(target) : null, alert, false);
	}

	/** The session document: topic, sequences, the answers by sequence, and the question, an alert or the results. */
	private static String document(String id, Session session, JsonObject question, String alert, boolean results)
	{
		JsonObject topic = session.topic;
		List<JsonObject> path = path(session);
		JsonArray sequences = topic.getAsJsonArray("sequences");
		int answered = 0;
		for (JsonObject q : path)
			for (JsonElement resp : q.getAsJsonArray("resps"))
				if (session.answers.containsKey(str(resp.getAsJsonObject(), "ent")))
				{
					answered++;
					break;
				}
		StringBuilder x = new StringBuilder("<Pkc><PkcSession").append(attr("SessionID", id))
				.append(attr("QstNo", question == null ? "0" : str(question, "id"))).append(">");
		x.append("<CplInfo").append(attr("CplNo", str(topic, "cplNo"))).append(attr("Name", str(topic, "name")))
				.append(attr("SName", str(topic, "name"))).append(attr("Rev", str(topic, "rev")))
				.append(attr("Prog", String.valueOf(100 * answered / path.size()))).append("/>");
		x.append("<QstSequence>");
		for (int s = 0; s < sequences.size(); s++)
		{
			int count = 0;
			for (JsonObject q : path)
				count += q.get("seq").getAsInt() == s ? 1 : 0;
			x.append("<Seq").append(attr("SeqNo", String.valueOf(s))).append(attr("Name", sequences.get(s).getAsString()))
					.append(attr("Qst", String.valueOf(count))).append("/>");
		}
		x.append("</QstSequence><Finding>");
		for (int s = 0; s < sequences.size(); s++)
		{
			StringBuilder infos = new StringBuilder();
			for (JsonObject q : path)
				if (q.get("seq").getAsInt() == s)
					for (JsonElement resp : q.getAsJsonArray("resps"))
						infos.append(finding(q, resp.getAsJsonObject(), session.answers));
			if (infos.length() > 0)
				x.append("<FndCat").append(attr("Name", sequences.get(s).getAsString())).append(">").append(infos).append("</FndCat>");
		}
		x.append("</Finding>");
		if (alert != null)
			x.append("<Message>").append(escape(alert)).append("</Message>");
		if (question != null)
			x.append(question(topic, path, question));
		x.append("</PkcSession>");
		if (results)
			x.append(results(session));
		return x.append("</Pkc>").toString();
	}

	/** One answer as the session records it: the value in the engine's form, with the answer's text. */
	private static String finding(JsonObject question, JsonObject resp, Map<String, String[]> answers)
	{
		String ent = str(resp, "ent");
		String[] answer = answers.get(ent);
		if (answer == null)
			return "";
		String value = answer[0];
		if (ent.equals("31314"))
			value = date(value);
		else if (!value.isEmpty() && resp.has("value") && resp.get("value").getAsString().split(",").length > 2)
			value = value + " " + resp.get("value").getAsString().split(",")[2];
		else if (value.isEmpty())
			value = answer[1];
		// a number or date without its value is no finding (XMLParser reads heights and dates from the value)
		if (value.isEmpty() && (resp.has("value") || ent.equals("31314")))
			return "";
		return "<FndInfo" + attr("EntNo", ent) + (value.isEmpty() ? "" : attr("Value", value)) + "><Text>" + escape(str(resp, "name")) + "</Text>"
				+ ("Range".equals(str(question, "type")) ? "<Keyword Name=\"Range\"/>" : "") + "</FndInfo>";
	}

	/** A date of birth as the app sends it (e.g. "Jan 05, 1980") in the engine's form, 01/05/1980. */
	private static String date(String value)
	{
		try
		{
			return new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(new SimpleDateFormat("MMM dd, yyyy", Locale.US).parse(value));
		}
		catch (ParseException e)
		{
			return value.matches("\\d\\d/\\d\\d/\\d{4}") ? value : "";
		}
	}

	private static String question(JsonObject topic, List<JsonObject> path, JsonObject question)
	{
		int index = path.indexOf(question);
		int progress = 0;
		for (int i = 0; i <= index; i++)
			progress += path.get(i).getAsJsonArray("resps").size();
		// the last question: none follows, and none waits for one of its answers
		boolean last = index == path.size() - 1;
		for (JsonElement e : topic.getAsJsonArray("questions"))
			for (JsonElement ent : e.getAsJsonObject().has("ifAny") ? e.getAsJsonObject().getAsJsonArray("ifAny") : new JsonArray())
				for (JsonElement resp : question.getAsJsonArray("resps"))
					last &= !str(resp.getAsJsonObject(), "ent").equals(ent.getAsString());
		StringBuilder x = new StringBuilder("<Question").append(attr("CplNo", str(topic, "cplNo")))
				.append(attr("ProgressSeq", str(question, "seq"))).append(attr("ProgressTot", String.valueOf(progress)))
				.append(attr("ContNext", last ? "No" : "Yes")).append(attr("ContPrev", index > 0 ? "Yes" : "No")).append(">");
		x.append("<Title").append(attr("Name", str(question, "title"))).append("/><Keywords>");
		x.append("<Keyword Name=\"Type\"").append(attr("Parameters", str(question, "type"))).append("/>");
		for (String key : new String[]{"Options", "Watermark"})
			if (question.has(key.toLowerCase(Locale.US)))
				x.append("<Keyword").append(attr("Name", key)).append(attr("Parameters", str(question, key.toLowerCase(Locale.US)))).append("/>");
		for (String key : new String[]{"Interstitial", "Required"})
			if (question.has(key.toLowerCase(Locale.US)))
				x.append("<Keyword").append(attr("Name", key)).append("/>");
		x.append("</Keywords>");
		int number = 0;
		for (JsonElement e : question.getAsJsonArray("resps"))
		{
			JsonObject resp = e.getAsJsonObject();
			x.append("<Resp").append(attr("respNo", String.valueOf(++number))).append(attr("EntNo", str(resp, "ent")))
					.append(attr("Name", str(resp, "name"))).append(resp.has("mmp") ? attr("Mmp", str(resp, "mmp")) : "")
					.append(resp.has("alert") ? attr("Emergent", "Yes") : "").append("><Keywords>");
			if (resp.has("valueType"))
				x.append("<Keyword Name=\"ValueType\"").append(attr("Parameters", str(resp, "valueType"))).append("/>");
			if (resp.has("value"))
				x.append("<Keyword Name=\"Value\"").append(attr("Parameters", str(resp, "value"))).append("/>");
			x.append("</Keywords></Resp>");
		}
		return x.append("</Question>").toString();
	}

	//----------------------------------
	// results
	//----------------------------------

	/** Whether the answers hold the finding: answered, and for a number within its min and max. */
	private static boolean positive(JsonObject finding, Map<String, String[]> answers)
	{
		String[] answer = answers.get(str(finding, "ent"));
		if (answer == null || finding.has("provider"))
			return false;
		if (!finding.has("min") && !finding.has("max"))
			return true;
		Matcher number = NUMBER.matcher(answer[0]);
		if (!number.find())
			return false;
		double value = Double.parseDouble(number.group());
		return (!finding.has("min") || value >= finding.get("min").getAsDouble()) && (!finding.has("max") || value <= finding.get("max").getAsDouble());
	}

	/** Each cause scores its weight for each finding the answers hold; the scores sort the causes into categories. */
	private static String results(Session session)
	{
		JsonObject topic = session.topic;
		boolean management = "Pro".equals(str(topic, "kind"));
		JsonArray names = topic.getAsJsonArray("categories");
		List<JsonObject> causes = all(topic, "causes");
		final Map<JsonObject, Integer> scores = new LinkedHashMap<>();
		for (JsonObject cause : causes)
		{
			int score = cause.has("w0") ? cause.get("w0").getAsInt() : 0;
			for (JsonObject finding : all(cause, "findings"))
				score += positive(finding, session.answers) && finding.has("w") ? finding.get("w").getAsInt() : 0;
			scores.put(cause, score);
		}
		causes.sort((a, b) -> scores.get(b) - scores.get(a));
		Map<String, StringBuilder> categories = new LinkedHashMap<>();
		if (management)
			categories.put("Overview", new StringBuilder(poptInfo(topic.getAsJsonObject("overview"), "Pro", session.answers)));
		List<JsonObject> listed = new ArrayList<>();
		for (JsonObject cause : causes)
		{
			int score = scores.get(cause);
			// with no cause scoring at all, the best one is still listed
			String name = score >= 4 ? names.get(0).getAsString() : score >= 1 || listed.isEmpty() ? names.get(1).getAsString() : null;
			if (name != null)
			{
				categories.computeIfAbsent(name, k -> new StringBuilder()).append(poptInfo(cause, management ? "Pro" : "Evid", session.answers));
				listed.add(cause);
			}
		}
		// a listed option that one of the answers speaks against is listed again, with those answers
		for (JsonObject cause : listed)
			for (JsonObject con : all(cause, "cons"))
				if (positive(con, session.answers))
				{
					JsonObject caution = new JsonObject();
					for (String key : new String[]{"ent", "name"})
						caution.add(key, cause.get(key));
					caution.add("findings", cause.get("cons"));
					categories.computeIfAbsent(str(topic, "cautions"), k -> new StringBuilder()).append(poptInfo(caution, "Con", session.answers));
					break;
				}
		StringBuilder x = new StringBuilder("<PoptList><Coupler").append(attr("CplNo", str(topic, "cplNo"))).append(attr("Name", str(topic, "name"))).append(">");
		for (Map.Entry<String, StringBuilder> category : categories.entrySet())
			x.append("<PoptCat").append(attr("Name", category.getKey())).append(">").append(category.getValue()).append("</PoptCat>");
		return x.append("</Coupler></PoptList>").toString();
	}

	private static List<JsonObject> all(JsonObject object, String key)
	{
		List<JsonObject> list = new ArrayList<>();
		for (JsonElement e : object.has(key) ? object.getAsJsonArray(key) : new JsonArray())
			list.add(e.getAsJsonObject());
		return list;
	}

	/** One cause: its findings (matched or not), tests, comments and references. */
	private static String poptInfo(JsonObject cause, String relType, Map<String, String[]> answers)
	{
		List<JsonObject> findings = all(cause, "findings");
		StringBuilder infos = new StringBuilder();
		int observed = 0;
		for (JsonObject finding : findings)
		{
			boolean pos = positive(finding, answers);
			observed += pos ? 1 : 0;
			String[] answer = answers.get(str(finding, "ent"));
			String value = pos && finding.has("min") | finding.has("max") ? answer[0] : "";
			infos.append("<FndInfo").append(attr("EntNo", str(finding, "ent"))).append(attr("State", pos ? "Pos" : "Neg"))
					.append(finding.has("provider") ? attr("Provider", "Yes") + attr("Mmp", "mm" + str(finding, "ent")) : "")
					.append(value.isEmpty() ? "" : attr("Value", value)).append("><Text>")
					.append(escape(finding.has("text") ? str(finding, "text") : respName(str(finding, "ent")))).append("</Text></FndInfo>");
		}
		StringBuilder x = new StringBuilder("<PoptInfo").append(attr("EntNo", str(cause, "ent"))).append(attr("RecNo", str(cause, "ent")))
				.append(attr("FndObs", String.valueOf(observed))).append(attr("FndTot", String.valueOf(findings.size())))
				.append(cause.has("mmp") ? attr("Mmp", str(cause, "mmp")) : "").append(attr("RelType", relType))
				.append(attr("Name", str(cause, "name"))).append("><Findings>").append(infos).append("</Findings>");
		for (JsonElement test : cause.has("tests") ? cause.getAsJsonArray("tests") : new JsonArray())
		{
			String text = "<Text>" + escape(test.isJsonObject() ? str(test.getAsJsonObject(), "text") : test.getAsString()) + "</Text>";
			// a test with an info link holds the finding the doctor checks for, with its link: XMLParser reads a test's link there
			if (test.isJsonObject())
				text = "<FndInfo Provider=\"Yes\"" + attr("Mmp", str(test.getAsJsonObject(), "mmp")) + ">" + text + "</FndInfo>";
			x.append("<PlanOptCat><PlanOptInfo>").append(text).append("</PlanOptInfo></PlanOptCat>");
		}
		StringBuilder comments = new StringBuilder();
		String[][] parts = {{"about", "What it is", "Overview"}, {"care", "What you can do", "Treatment"}, {"more", "Good to know", null}};
		for (String[] part : parts)
			if (cause.has(part[0]))
			{
				comments.append("<CmtTitle>").append(part[1]).append("</CmtTitle><CmtInfo>")
						.append(part[2] == null ? "" : "<Keywords><Keyword" + attr("Name", part[2]) + "/></Keywords>")
						.append("<Text>").append(escape(str(cause, part[0]))).append("</Text>");
				if (part[0].equals("about") && cause.has("ref"))
				{
					JsonObject ref = cause.getAsJsonObject("ref");
					comments.append("<LitCitList><LitCit").append(attr("KnetNumD", str(ref, "id"))).append(attr("SourceType", str(ref, "type")))
							.append(attr("Title", str(ref, "Title"))).append(attr("Author", str(ref, "Author"))).append("/></LitCitList>");
				}
				comments.append("</CmtInfo>");
			}
		if (comments.length() > 0)
			x.append("<PoptCmt><CmtList>").append(comments).append("</CmtList></PoptCmt>");
		if (cause.has("emergent"))
			x.append("<Keywords><Keyword Name=\"Emergent\"/></Keywords>");
		return x.append("</PoptInfo>").toString();
	}

	private static String respName(String ent)
	{
		for (JsonObject topic : all("topics"))
			for (JsonObject question : all(topic, "questions"))
				for (JsonObject resp : all(question, "resps"))
					if (str(resp, "ent").equals(ent))
						return str(resp, "name");
		return ent;
	}

	//----------------------------------
	// printing
	//----------------------------------

	/** A one-page PDF with the title and the results the posted PoptList names. */
	private static byte[] pdf(String title, byte[] poptList) throws Failure
	{
		List<String> lines = new ArrayList<>();
		lines.add(title == null ? "Consultation" : title);
		try
		{
			NodeList elements = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(poptList)).getElementsByTagName("*");
			for (int i = 0; i < elements.getLength(); i++)
			{
				Element element = (Element) elements.item(i);
				if (element.getTagName().equals("PoptCat"))
					lines.add(element.getAttribute("Name") + ":");
				else if (element.getTagName().equals("PoptInfo"))
					lines.add("  " + element.getAttribute("Name"));
			}
		}
		catch (Exception e)
		{
			throw new Failure(400, "The results are not readable: " + e.getMessage());
		}
		StringBuilder text = new StringBuilder("BT /F1 12 Tf 72 740 Td 16 TL");
		for (String line : lines)
			text.append(" (").append(line.replaceAll("[^\\x20-\\x7e]", "?").replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") ' ");
		text.append("ET");
		String[] objects = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
				"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
				"<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
				"<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream"};
		StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
		StringBuilder xref = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
		for (int i = 0; i < objects.length; i++)
		{
			xref.append(String.format(Locale.US, "%010d 00000 n \n", pdf.length()));
			pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
		}
		int start = pdf.length();
		pdf.append(xref).append("trailer\n<< /Size 6 /Root 1 0 R >>\nstartxref\n").append(start).append("\n%%EOF\n");
		return pdf.toString().getBytes(StandardCharsets.US_ASCII);
	}

	//----------------------------------
	// helpers
	//----------------------------------

	private static String str(JsonObject object, String key)
	{
		return object.has(key) && !object.get(key).isJsonNull() ? object.get(key).getAsString() : "";
	}

	private static String join(JsonArray array)
	{
		StringBuilder joined = new StringBuilder();
		for (JsonElement e : array)
			joined.append(joined.length() == 0 ? "" : ",").append(e.getAsString());
		return joined.toString();
	}

	private static String attr(String name, String value)
	{
		return " " + name + "=\"" + escape(value) + "\"";
	}

	private static String escape(String value)
	{
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
	}
}
