package com.torravio.common.exception;

import com.torravio.common.hb.UtilHB;
import com.torravio.hb.persistence.gene.Tresult;

import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.Locale;

import org.hibernate.ScrollableResults;

public class UserMessagesGenerator{
	
	private PathParameter pathParameter=null;
	
	private String path;
	
	private String filename="";
	
	private PrintStream printstream;

	/**
	 * Ordering by language and then code groups rows so that each output file's rows arrive
	 * together, which is what saveFile relies on.
	 */
	private static final String HQL_TRESULTADOS=" from com.torravio.hb.persistence.gene.Tresult order by pk.cidioma,pk.cresultado ";
	
	/**
	 * Fetch the instance of PathParameter
	 *
	 * @throws Exception
	 */
	public UserMessagesGenerator() throws Exception {
		pathParameter=PathParameter.getInstance();
	}

	/**
	 *	Generates all the properties files
	 *
	 * @throws Exception
	 */
	public void generateProperties() throws Exception{
		path=pathParameter.getValue("path.userMessages");
		ScrollableResults lTresults=getTresults();
		try {
			// The results are scrolled rather than loaded as a list, so the whole table is never held
			// in memory.
			while(lTresults.next()) {
				Tresult tresult=(Tresult)lTresults.get(0);
				
				String file=getFilename(tresult.getPk().getCresultado(), tresult.getPk().getCidioma());
				if(file!=null) {
					saveFile(file, tresult.getPk().getCresultado(), tresult.getDescripcion());
				}
			}
		} finally {
			lTresults.close();
			// The last open file is closed only here; the earlier files are closed by saveFile when
			// the file name changes.
			if (this.printstream!=null) {
				printstream.close();
			}
		}
	}
	
	/**
	 * Manage the propertiesFile
	 * 
	 * @param pFile File name
	 * @param pCode Exception Code
	 * @param pData Message of the code
	 * @throws Exception
	 */
	private void saveFile(String pFile, String pCode, String pData) throws Exception{
		// Rows for the file that is already open are appended. A new name closes the old stream
		// and truncates or creates the new file, so a name seen again later would overwrite its
		// earlier rows.
		if (pFile.compareTo(this.filename)==0) {
			printstream.println(pCode+"="+pData);
		} else {
			if (this.printstream!=null) {
				printstream.close();
			}
			this.filename=pFile;
			// The path value must end with a separator, because the file name is appended to it
			// directly.
			FileOutputStream fout= new FileOutputStream (path+pFile);
	    	printstream= new PrintStream(fout);
	    	printstream.println(pCode+"="+pData);
		}
	}

	/**
	 * Get the name of the Properties file
	 * 
	 * @param pCode Code of the message
	 * @param pLanguage Identifier of the language
	 * @return File name, or null if the code has no leading letters
	 * @throws Exception
	 */
	private String getFilename(String pCode,String pLanguage) throws Exception{
		String code="";
		for(int i=0;i<pCode.length()&&!Character.isDigit(pCode.charAt(i));i++)
			code+=pCode.charAt(i);
		// Codes starting with a digit, or empty codes, produce no file, so their rows are skipped.
		if (code.compareTo("")==0)
			return null;
		// For example, language "ES" with code "BDD-00001" gives
		// "usermessages_es_<country>_BDD-.properties".
		return "usermessages_"+pLanguage.toLowerCase()+"_"+Locale.getDefault().getCountry()+"_"+code+".properties";
	}

	/**
	 * Get all the result messages ordered by language and code
	 * 
	 * @return Scrollable results of Tresult
	 * @throws Exception
	 */
	private ScrollableResults getTresults() throws Exception {
		UtilHB utilHB= new UtilHB();
		utilHB.setSentence(HQL_TRESULTADOS);
		return utilHB.getScroll();
	}
}
