package com.torravio.common;

import org.hibernate.SQLQuery;

/**
 * Transforma números a letras
 * 
 */
public class NumberToLetter {

	/** The flag. */
	public int flag = 0;

	/** The numletradmm. */
	private String numletradmm;

	/** The numletramm. */
	private String numletramm;

	/** The numletracm. */
	private String numletracm;

	/** The numletradm. */
	private String numletradm;

	/** The numletram. */
	private String numletram;

	/** The numletra. */
	private String numletra;

	/** The numero. */
	protected int numero = 0;
        
        /**
         * Resolves the description of the official currency for one licensed company; the
         * :expiredate binding keeps only the currently valid currency row.
         */
        private static final String SQL_MONEDAOFICIAL = "SELECT tm.DESCRIPCION "
                + "FROM TMONEDAS tm, TCOMPANIASLICENCIADASID tcl "
                + "WHERE tm.CMONEDA = tcl.CMONEDA_OFICIAL "
                + "AND tcl.CPERSONA_COMPANIA = :company "
                + "AND tm.FHASTA = :expiredate";

	/**
	 * Instantiates a new number to letter.
	 */
	public NumberToLetter() {
		this.flag = 0;
	}

	/**
	 * Unidad.
	 * 
	 * @param numero
	 *            the numero
	 * 
	 * @return the string
	 */
	private String unidad(int numero) {
		// Index 0 yields an empty string, so a zero units digit adds nothing (e.g. 30 stays
		// "treinta "). Values outside 0..9 throw ArrayIndexOutOfBoundsException.
		String[] valores = { "", "un", "dos", "tres", "cuatro", "cinco", "seis", "siete", "ocho", "nueve" };
		return valores[numero];
	}

	/**
	 * Centena.
	 * 
	 * @param numero
	 *            the numero
	 * 
	 * @return the string
	 * @throws Exception
	 */
	private String centena(int numero) throws Exception {

		// Writes 0..999 in words. The centena..centena5 chain peels off two hundreds per level and
		// passes the remainder of 1..99 to decena. Example: 845 -> "ochocientos " + decena(45) =
		// "ochocientos cuarenta y cinco".
		if (numero >= 100)
			if ((numero >= 900) && (numero <= 999)) {
				this.numletra = "novecientos ";
				if (numero > 900)
					this.numletra = this.numletra.concat(decena(numero - 900));
			} else if ((numero >= 800) && (numero <= 899)) {
				this.numletra = "ochocientos ";
				if (numero > 800)
					this.numletra = this.numletra.concat(decena(numero - 800));
			} else
				this.numletra = centena2(numero);
		else
			this.numletra = decena(numero);
		return this.numletra;
	}

	/**
	 * Centena2.
	 * 
	 * @param numero
	 *            the numero
	 * 
	 * @return the string
	 * @throws Exception
	 */
	public String centena2(int numero) throws Exception {
		if ((numero >= 700) && (numero <= 799)) {
			this.numletra = "setecientos ";
			if (numero > 700)
				this.numletra = this.numletra.concat(decena(numero - 700));
		} else if ((numero >= 600) && (numero <= 699)) {
			this.numletra = "seiscientos ";
			if (numero > 600)
				this.numletra = this.numletra.concat(decena(numero - 600));
		} else
			this.numletra = centena3(numero);
		return this.numletra;
	}

	/**
	 * Centena3.
	 * 
	 * @param numero
	 *            the numero
	 * 
	 * @return the string
	 * @throws Exception
	 */
	public String centena3(int numero) throws Exception {
		if ((numero >= 500) && (numero <= 599)) {
			this.numletra = "quinientos ";
			if (numero > 500)
				this.numletra = this.numletra.concat(decena(numero - 500));
		} else if ((numero >= 400) && (numero <= 499)) {
			this.numletra = "cuatrocientos ";
			if (numero > 400)
				this.numletra = this.numletra.concat(decena(numero - 400));
		} else
			this.numletra = centena4(numero);
		return this.numletra;
	}

	/**
	 * Centena4.
	 * 
	 * @param numero
	 *            the numero
	 * 
	 * @return the string
	 * @throws Exception
	 */
	public String centena4(int numero) throws Exception {
		if ((numero >= 300) && (numero <= 399)) {
			this.numletra = "trescientos ";
			if (numero > 300)
				this.numletra = this.numletra.concat(decena(numero - 300));
		} else if ((numero >= 200) && (numero <= 299)) {
			this.numletra = "doscientos ";
			if (numero > 200)
				this.numletra = this.numletra.concat(decena(numero - 200));
		} else
			this.numletra = centena5(numero);
		return this.numletra;
	}

	/**
	 * Centena5.
	 * 
	 * @param numero
	 *            the numero
	 * 
	 * @return the string
	 * @throws Exception
	 */
	public String centena5(int numero) throws Exception {
		// Exactly 100 reads "cien" and 101..199 reads "ciento ...". Outside 100..199 nothing is
		// assigned, so the previous value of numletra is returned.
		if ((numero >= 100) && (numero <= 199)) {
			if (numero == 100)
				this.numletra = "cien ";
			else
				this.numletra = "ciento ".concat(decena(numero - 100));
		}
		return this.numletra;
	}

	/**
	 * Decena.
	 * 
	 * @param numero
	 *            the numero
	 * 
	 * @return the string
	 * @throws Exception
	 */
	private String decena(int numero) throws Exception {
		// Handles 0..99. Values below 80 are copied into the numero field because decena2..decena5
		// read the field, not a parameter.
		if ((numero >= 90) && (numero <= 99)) {
			this.numletra = "noventa ";
			if (numero > 90)
				this.numletra = this.numletra.concat("y ").concat(unidad(numero - 90));
		} else if ((numero >= 80) && (numero <= 89)) {
			this.numletra = "ochenta ";
			if (numero > 80)
				this.numletra = this.numletra.concat("y ").concat(unidad(numero - 80));
		} else {
			// decena2..decena5 trabajan sobre el campo numero
			this.numero = numero;
			this.numletra = decena2();
		}
		return this.numletra;
	}

	/**
	 * Decena2.
	 * 
	 * @return the string
	 */
	public String decena2() {
		if ((numero >= 70) && (numero <= 79)) {
			this.numletra = "setenta ";
			if (numero > 70)
				this.numletra = this.numletra.concat("y ").concat(unidad(numero - 70));
		} else if ((numero >= 60) && (numero <= 69)) {
			this.numletra = "sesenta ";
			if (numero > 60)
				this.numletra = this.numletra.concat("y ").concat(unidad(numero - 60));
		} else
			this.numletra = decena3();
		return this.numletra;
	}

	/**
	 * Decena3.
	 * 
	 * @return the string
	 */
	public String decena3() {
		if ((numero >= 50) && (numero <= 59)) {
			this.numletra = "cincuenta ";
			if (numero > 50)
				this.numletra = this.numletra.concat("y ").concat(unidad(numero - 50));
		} else if ((numero >= 40) && (numero <= 49)) {
			this.numletra = "cuarenta ";
			if (numero > 40)
				this.numletra = this.numletra.concat("y ").concat(unidad(numero - 40));
		} else
			this.numletra = decena4();
		return this.numletra;
	}

	/**
	 * Decena4.
	 * 
	 * @return the string
	 */
	public String decena4() {
		if ((numero >= 30) && (numero <= 39)) {
			this.numletra = "treinta ";
			if (numero > 30)
				this.numletra = this.numletra.concat("y ").concat(unidad(numero - 30));
		} else if ((numero >= 20) && (numero <= 29)) {
			// 21..29 are written as one word, e.g. 23 -> "veinti" + "tres" = "veintitres".
			if (numero == 20)
				this.numletra = "veinte ";
			else
				this.numletra = "veinti".concat(unidad(numero - 20));
		} else
			this.numletra = decena5();
		return this.numletra;
	}

	/**
	 * Decena5.
	 * 
	 * @return the string
	 */
	public String decena5() {
		if ((numero >= 10) && (numero <= 19)) {
			String[] valores = { "diez", "once", "doce", "trece", "catorce", "quince", "dieciseis", "diecisiete",
					"dieciocho", "diecinueve" };
			// 10..19 have their own words, so the table is indexed by numero - 10, e.g. 15 ->
			// index 5 -> "quince".
			this.numletra = valores[numero - 10];
		} else
			this.numletra = unidad(numero);
		return this.numletra;
	}

	/**
	 * Decmiles.
	 * 
	 * @param numero
	 *            the numero
	 * 
	 * @return the string
	 * @throws Exception
	 */
	private String decmiles(int numero) throws Exception {
		// Splits the amount into thousands and remainder, e.g. 15250 -> decena(15) + " mil " +
		// centena(250).
		if (numero == 10000)
			this.numletradm = "diez mil";
		if ((numero > 10000) && (numero < 20000)) {
			this.flag = 1;
			this.numletradm = decena(numero / 1000).concat(" mil ").concat(centena(numero % 1000));
		}
		if ((numero >= 20000) && (numero < 100000)) {
			this.flag = 1;
			this.numletradm = decena(numero / 1000).concat(" mil ").concat(miles(numero % 1000));
		}
		if (numero < 10000)
			this.numletradm = miles(numero);
		return this.numletradm;
	}

	/**
	 * Cienmiles.
	 * 
	 * @param numero
	 *            the numero
	 * 
	 * @return the string
	 * @throws Exception
	 */
	private String cienmiles(int numero) throws Exception {
		if (numero == 100000)
			this.numletracm = "cien mil";
		// Both halves go through centena, e.g. 250300 -> centena(250) + " mil " + centena(300).
		if ((numero >= 100000) && (numero < 1000000)) {
			this.flag = 1;
			this.numletracm = centena(numero / 1000).concat(" mil ").concat(centena(numero % 1000));
		}
		if (numero < 100000)
			this.numletracm = decmiles(numero);
		return this.numletracm;
	}

	/**
	 * Millon.
	 * 
	 * @param numero
	 *            the numero
	 * 
	 * @return the string
	 * @throws Exception
	 */
	private String millon(int numero) throws Exception {
		// One million takes the singular "Un millon " followed by the remaining six digits, e.g.
		// 1000500 -> "Un millon " + cienmiles(500).
		if ((numero >= 1000000) && (numero < 2000000)) {
			this.flag = 1;
			this.numletramm = "Un millon ".concat(cienmiles(numero % 1000000));
		}
		if ((numero >= 2000000) && (numero < 10000000)) {
			this.flag = 1;
			this.numletramm = unidad(numero / 1000000).concat(" millones ").concat(cienmiles(numero % 1000000));
		}
		if (numero < 1000000)
			this.numletramm = cienmiles(numero);
		return this.numletramm;
	}

	/**
	 * Miles.
	 * 
	 * @param numero
	 *            the numero
	 * 
	 * @return the string
	 * @throws Exception
	 */
	private String miles(int numero) throws Exception {
		// 1000..1999 is written with an explicit "un mil " and then the hundreds.
		if ((numero >= 1000) && (numero < 2000))
			this.numletram = "un mil ".concat(centena(numero % 1000));
		if ((numero >= 2000) && (numero < 10000)) {
			this.flag = 1;
			this.numletram = unidad(numero / 1000).concat(" mil ").concat(centena(numero % 1000));
		}
		if (numero < 1000)
			this.numletram = centena(numero);
		return this.numletram;
	}

	/**
	 * Decmillon.
	 * 
	 * @param numero
	 *            the numero
	 * 
	 * @return the string
	 * @throws Exception
	 */
	private String decmillon(int numero) throws Exception {
		// These branches are exclusive. Values of 100,000,000 or more assign nothing and return
		// the previous field value.
		if (numero == 10000000)
			this.numletradmm = "diez millones";
		else if ((numero > 10000000) && (numero < 20000000)) {
			this.flag = 1;
			this.numletradmm = decena(numero / 1000000).concat(" millones ").concat(cienmiles(numero % 1000000));
		} else if ((numero >= 20000000) && (numero < 100000000)) {
			this.flag = 1;
			this.numletradmm = decena(numero / 1000000).concat(" millones ").concat(millon(numero % 1000000));
		} else if (numero < 10000000) {
			this.numletradmm = millon(numero);
		}
		return this.numletradmm;
	}

	/**
	 * Convertir letras.
	 * 
	 * @param numero
	 *            the numero
	 * 
	 * @return the string
	 * @throws Exception
	 */
	String convertirLetras(int numero) throws Exception {
		return decmillon(numero);
	}

	/**
	 * Convert numero a letras.
	 * 
	 * @param number
	 *            the number
	 * @param withMoney
	 *            the with money
	 * 
	 * @return the string
	 * @throws Exception
	 */
	public String convertNumberToLetters(String number, Boolean withMoney) throws Exception {
		String real, decimal;

		// Only the first '.' splits the string. Without a dot the cents are "00", and a single
		// decimal digit is padded, so "5.5" gives "50/100". A non-numeric integer part makes
		// Integer.parseInt throw NumberFormatException.
		if (number.contains(".")) {
			real = number.substring(0, number.indexOf('.'));
			decimal = number.substring(number.indexOf('.') + 1);
		} else {
			real = number;
			decimal = "00";
		}
		int integerPart = Integer.parseInt(real);
		if (decimal.length() == 1)
			decimal = decimal + "0";

		// The cents are shown as digits over 100, not in words, e.g. " con 07/100 ".
		String decimalPart = " con " + decimal + "/100 ";

		String letters = this.convertirLetras(integerPart);

		// The text for the integer part comes from ConvertNumberToLetter
		ConvertNumberToLetter converter = new ConvertNumberToLetter();
		letters = converter.toLetters(String.valueOf(integerPart));

		// Decimal part, plus the official currency when requested
		if (withMoney) {
			letters = letters + decimalPart + getOfficialClientCurrency();
		} else
			letters = letters + decimalPart;

		// The whole result is returned in upper case, including the currency description.
		return letters.toUpperCase();
	}

        
        /**
         * Runs through Helper's SQL query and expects exactly one row; uniqueResult() throws if
         * several rows match.
         */
        private String getOfficialClientCurrency(){
            SQLQuery sql = Helper.createSQLQuery(SQL_MONEDAOFICIAL);
            sql.setDate("expiredate",ApplicationDates.DEFAULT_EXPIRY_DATE);
            sql.setInteger("company", 2);
            return sql.uniqueResult().toString();
            
        }
}
