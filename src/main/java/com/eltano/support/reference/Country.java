/*
 * Turns a space-separated table of entries into country JSON objects on demand. Each entry is a
 * two-letter ISO id followed directly by its dialling digits, as in "KH855". Every call splits the
 * table again and builds new objects, so callers get fresh objects each time. The English name is
 * not stored but comes from the platform's Locale display name for the id.
 */
package com.eltano.support.reference;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Countries for the phone number screens. Each one is a JSONObject with "id" (ISO 3166 code),
 * "name" (English display name) and "code" (dialling code, digits only, e.g. "855").
 */
public class Country
{
	// ISO id followed by dialling code, in the order of the English names.
	private static final String CountryTable = ""
			+ "AF93 AL355 DZ213 AD376 AO244 AR54 AM374 AU61 AT43 AZ994 BS1 BH973 BD880 BB1 BY375 BE32 BZ501 "
			+ "BJ229 BT975 BO591 BA387 BW267 BR55 BN673 BG359 BF226 BI257 KH855 CM237 CA1 CV238 CF236 TD235 "
			+ "CL56 CN86 CO57 KM269 CG242 CD243 CR506 HR385 CU53 CY357 CZ420 CI225 DK45 DJ253 DO1 EC593 EG20 "
			+ "SV503 GQ240 ER291 EE372 SZ268 ET251 FJ679 FI358 FR33 GA241 GM220 GE995 DE49 GH233 GR30 GU1 "
			+ "GT502 GN224 GW245 HT509 HN504 HK852 HU36 IS354 IN91 ID62 IR98 IQ964 IE353 IL972 IT39 JM1 JP81 "
			+ "JO962 KZ7 KE254 KW965 KG996 LA856 LV371 LB961 LS266 LR231 LY218 LI423 LT370 LU352 MO853 MG261 "
			+ "MW265 MY60 MV960 ML223 MT356 MR222 MU230 MX52 MD373 MC377 MN976 ME382 MA212 MZ258 MM95 NA264 "
			+ "NP977 NL31 NZ64 NI505 NE227 NG234 KP850 MK389 NO47 OM968 PK92 PS970 PA507 PG675 PY595 PE51 PH63 "
			+ "PL48 PT351 PR1 QA974 RO40 RU7 RW250 SA966 SN221 RS381 SC248 SL232 SG65 SK421 SI386 SO252 ZA27 "
			+ "KR82 SS211 ES34 LK94 SD249 SE46 CH41 SY963 ST239 TW886 TJ992 TZ255 TH66 TL670 TG228 TT1 TN216 "
			+ "TR90 TM993 UG256 UA380 AE971 GB44 US1 UY598 UZ998 VE58 VN84 YE967 ZM260 ZW263";

	/**
	 * The list follows the table's order, so an index into it is the entry's position in the
	 * table.
	 */
	public static ArrayList<JSONObject> countryCodeList()
	{
		ArrayList<JSONObject> countryList = new ArrayList<JSONObject>();
		// Trimming keeps a stray leading or trailing space from producing an empty entry; an empty
		// one would fail in countryObject and be skipped as null.
		for (String entry : CountryTable.trim().split(" "))
		{
			JSONObject countryObject = countryObject(entry);
			if (countryObject != null)
				countryList.add(countryObject);
		}
		return countryList;
	}

	public static JSONObject defaultCountryCode()
	{
		return countryJSONObjectFromCountryIdentifier("KH");
	}

	/**
	 * Same digits as the country's "code", e.g. "855" for "KH"; null for an unknown id.
	 */
	public static String phoneCountryCode(String id)
	{
		JSONObject countryObject = countryJSONObjectFromCountryIdentifier(id);
		return (countryObject != null) ? countryObject.optString("code", null) : null;
	}

	public static JSONObject countryJSONObjectFromCountryIdentifier(String id)
	{
		// The id must be exactly two characters and is matched case-insensitively: "kh" becomes
		// "KH" and matches "KH855" first, giving code "855". An unknown id scans the whole table
		// and returns null.
		if (id == null || id.length() != 2)
			return null;
		for (String entry : CountryTable.trim().split(" "))
		{
			if (entry.startsWith(id.toUpperCase(Locale.US)))
				return countryObject(entry);
		}
		return null;
	}

	private static JSONObject countryObject(String entry)
	{
		try
		{
			// "AF93" splits into id "AF" and code "93". An entry shorter than two characters makes
			// substring throw, which becomes a null result.
			String id = entry.substring(0, 2);
			JSONObject countryObject = new JSONObject();
			countryObject.put("id", id);
			countryObject.put("name", new Locale("", id).getDisplayCountry(Locale.ENGLISH));
			countryObject.put("code", entry.substring(2));
			return countryObject;
		} catch (Exception e)
		{
			return null;
		}
	}
}
