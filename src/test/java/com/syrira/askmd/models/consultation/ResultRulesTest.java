/*
 * Checks how PKCServiceClient.parseConsultResults turns one fixed results document into categories
 * of Result objects, added to a Consultation built for the test. DOCUMENT puts Meningitis in both
 * categories and marks only it emergent, so the tests can see document order, the counting of a
 * cause shared by two categories, the emergency flag, and a Parcel round trip of one result to the
 * details screen.
 */
package com.syrira.askmd.models.consultation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.syrira.askmd.services.pkc.PKCServiceClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** How the engine's results document becomes the grouped, ordered causes that the result screens show. */
@RunWith(RobolectricTestRunner.class)
public class ResultRulesTest
{
	/**
	 * Meningitis comes first in the first category and last in the second, so both document order
	 * and the once-only total can be seen.
	 */
	private static final String DOCUMENT = "<?xml version=\"1.0\" encoding=\"utf-8\" standalone=\"no\"?><PoptList><Coupler CplNo=\"101\" Name=\"Headache\">"
			+ "<PoptCat Name=\"Common Causes\">" + cause("5005", "Meningitis", true) + cause("5002", "Migraine", false) + "</PoptCat>"
			+ "<PoptCat Name=\"Less Common Causes\">" + cause("5001", "Tension headache", false) + cause("5005", "Meningitis", true)
			+ "</PoptCat></Coupler></PoptList>";

	/**
	 * Builds one cause element. entNo is reused as its record number and inside the citation key,
	 * and only an emergent cause gets the Emergent keyword, so the emergency flag has nothing else
	 * in the element to come from.
	 */
	private static String cause(String entNo, String name, boolean emergent)
	{
		return "<PoptInfo EntNo=\"" + entNo + "\" RecNo=\"" + entNo + "\" FndObs=\"1\" FndTot=\"2\" RelType=\"Evid\" Name=\"" + name + "\">"
				+ "<Findings><FndInfo EntNo=\"2008\" State=\"Pos\"><Text>Stiff neck</Text></FndInfo>"
				+ "<FndInfo EntNo=\"2007\" State=\"Neg\"><Text>Fever</Text></FndInfo></Findings>"
				+ "<PlanOptCat><PlanOptInfo><Text>Physical exam</Text></PlanOptInfo></PlanOptCat>"
				+ "<PoptCmt><CmtList><CmtTitle>What it is</CmtTitle><CmtInfo><Keywords><Keyword Name=\"Overview\"/></Keywords>"
				+ "<Text>About " + name + ".</Text><LitCitList><LitCit KnetNumD=\"k" + entNo + "\" SourceType=\"journal\" Title=\"" + name
				+ " in adults\" Author=\"A. Writer\"/></LitCitList></CmtInfo></CmtList></PoptCmt>"
				+ (emergent ? "<Keywords><Keyword Name=\"Emergent\"/></Keywords>" : "") + "</PoptInfo>";
	}

	private static Consultation parsed()
	{
		// The first constructor argument is null; only the parsed categories matter here.
		Consultation consultation = new Consultation(null, new Date());
		consultation.causeCategories.addAll(PKCServiceClient.getSharedInstance().parseConsultResults(DOCUMENT));
		return consultation;
	}

	@Test
	public void causesAreGroupedInDocumentOrderAndCountedOnce()
	{
		Consultation consultation = parsed();
		List<String> groups = new ArrayList<>();
		for (ResultCategory category : consultation.causeCategories)
		{
			List<String> titles = new ArrayList<>();
			for (Result result : category.results)
				titles.add(result.title);
			groups.add(category.name + " " + titles);
		}
		assertEquals("[Common Causes [Meningitis, Migraine], Less Common Causes [Tension headache, Meningitis]]", groups.toString());
		assertEquals(2, consultation.getCategoryItemCount("Common Causes"));
		// A category name that is absent from the document counts 0.
		assertEquals(0, consultation.getCategoryItemCount("Rare Causes"));
		// a cause listed in two categories is one possible cause
		assertEquals(3, consultation.getTotalItemCount());
	}

	@Test
	public void onlyCausesMarkedEmergentAreEmergencies()
	{
		// Each result's emergency flag must equal whether its title is Meningitis, the only cause
		// built with the Emergent keyword.
		for (ResultCategory category : parsed().causeCategories)
			for (Result result : category.results)
				assertEquals(result.title, result.title.equals("Meningitis"), result.emergency);
	}

	@Test
	public void resultReachesDetailsScreenWhole()
	{
		Result result = parsed().causeCategories.get(0).results.get(0);
		// The result is written to a Parcel and read back, the path it takes to the details
		// screen; setDataPosition(0) rewinds the parcel before the read.
		Parcel parcel = Parcel.obtain();
		parcel.writeParcelable(result, 0);
		parcel.setDataPosition(0);
		Result handed = parcel.readParcelable(Result.class.getClassLoader());
		parcel.recycle();
		assertEquals(result.title, handed.title);
		assertTrue(handed.emergency);
		assertFalse(handed.flagged);
		assertEquals(result.entNo, handed.entNo);
		assertEquals(result.sections.size(), handed.sections.size());
		for (int i = 0; i < result.sections.size(); i++)
		{
			assertEquals(result.sections.get(i).type, handed.sections.get(i).type);
			assertEquals(result.sections.get(i).title, handed.sections.get(i).title);
			// titles joins each detail's title, link id and reference numbers, so these lists
			// compare all three.
			assertEquals(titles(result.sections.get(i).details), titles(handed.sections.get(i).details));
			assertEquals(result.sections.get(i).causeDetailHeaderContents.size(), handed.sections.get(i).causeDetailHeaderContents.size());
		}
		// The citation built in DOCUMENT must survive the trip; on failure the message shows the
		// whole reference text.
		assertTrue(references(handed).toString(), references(handed).contains("Meningitis in adults"));
	}

	private static List<String> titles(List<ResultDetail> details)
	{
		List<String> titles = new ArrayList<>();
		// Sections without details give an empty list, so a null on either side still compares.
		if (details != null)
			for (ResultDetail detail : details)
				titles.add(detail.title + detail.linkID + detail.referenceNums);
		return titles;
	}

	private static String references(Result result)
	{
		StringBuilder text = new StringBuilder();
		for (ResultDetailSection section : result.sections)
			if (section.refContents != null)
				for (Reference reference : section.refContents)
					text.append(reference.fullReference(false));
		return text.toString();
	}
}
