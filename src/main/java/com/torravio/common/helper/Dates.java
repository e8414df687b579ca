package com.torravio.common.helper;

import com.torravio.common.exception.TorravioException;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Esta clase maneja todas las operaciones con Fechas tanto Comerciales como Reales
 */

public class Dates implements Comparable {

	private static final Logger log = LoggerFactory.getLogger(Dates.class);

	/**
	 * Fecha que se esta creando
	 */
	private java.sql.Date date;

	/**
	 * Tipo de calculo para la creacion de las fechas
	 */
	private CalculationBase base;

	/**
	 * calendario para agregar dias a la fecha creada
	 */
	private final GregorianCalendar calendar;

	/**
	 * formateador de la fecha creada
	 */
	private final SimpleDateFormat formateador;

	/**
	 * Encodes 15 Oct 1582 as day + 31*(month + 12*year). toJulian compares against it to decide
	 * whether the Gregorian correction applies.
	 */
	public static final int JGREG = 15 + 31 * (10 + 12 * 1582);

	/**
	 * @param pDate
	 *            Fecha para realizar todos los calculos de fecha, por defecto es el tipo de calculo B360365
	 */
	public Dates(java.sql.Date pDate) throws Exception {
		this(pDate, CalculationBase.B360365);
	}

	/**
	 * @param pDate
	 *            Fecha para realizar todos los calculos de fecha
	 * @param pBase
	 *            Base de calculo para todos los calculos de fecha
	 */
	public Dates(java.sql.Date pDate, CalculationBase pBase) throws Exception {
		// The calendar is kept alongside date. The add and set methods move both, so they must
		// stay in step.
		this.date = pDate;
		this.base = pBase;
		this.calendar = new GregorianCalendar();
		this.calendar.setTime(this.date);
		this.formateador = FormatDates.getInstance().getTransportDateFormat();
	}

	/**
	 * @param pDate
	 *            Cadena que representa la fecha a transformar
	 */
	public Dates(String pDate) throws Exception {
		this(pDate, CalculationBase.B360365);
	}

	/**
	 * @param pDate
	 *            Cadena que representa la fecha a transformar
	 * @param pBase
	 *            Base del calculo transitorio
	 */
	public Dates(String pDate, CalculationBase pBase) throws Exception {
		this(new java.sql.Date(FormatDates.getInstance().getTransportDateFormat().parse(pDate).getTime()), pBase);
	}

	/**
	 * Under a 365 month base with no pay day, real days are added. Otherwise, spans of 30 days or
	 * more count as 30-day months plus a remainder, and the day is clamped to the month's length.
	 */
	public void addDaysBased(int days, Integer payDay) throws Exception {
		if (this.base.getMonthBase() == 365 && payDay==null) {
			calendar.add(GregorianCalendar.DAY_OF_MONTH, days);
		} else {
			// Example: 45 days from Jan 10 gives 1 month (Feb 10). The remaining 15 days plus day
			// 10 make 25, so the result is Feb 25.
			if (java.lang.Math.abs(days) >= 30) {
				int diff = 0;
				// When the date is at the end of February and the pay day is past February's last
				// day, the gap is added back after the month shift.
				if (calendar.get(GregorianCalendar.MONTH)==1 && calendar.get(GregorianCalendar.DAY_OF_MONTH)>=28 && payDay!=null && calendar.getActualMaximum(GregorianCalendar.DAY_OF_MONTH)<payDay) {
					diff = payDay-calendar.getActualMaximum(GregorianCalendar.DAY_OF_MONTH);
				}
				// Integer division already truncates toward zero, so negative spans move back
				// whole months.
				int month = (int) java.lang.Math.floor(days / 30);
				calendar.add(GregorianCalendar.MONTH, month);
				int d = (days % 30);
				if (d!=0) {
					d = d + calendar.get(GregorianCalendar.DAY_OF_MONTH);
				}
				// A remainder that runs past 30 rolls into the next month and is clamped to that
				// month's last day.
				if (d > 30) {
					calendar.add(GregorianCalendar.MONTH, 1);
					d = d - 30;
					if (d > calendar.getActualMaximum(GregorianCalendar.DAY_OF_MONTH)) {
						calendar.set(GregorianCalendar.DAY_OF_MONTH, calendar.getActualMaximum(GregorianCalendar.DAY_OF_MONTH));
					} else {
						calendar.set(GregorianCalendar.DAY_OF_MONTH, d);
					}
				} else {
					if (d > calendar.getActualMaximum(GregorianCalendar.DAY_OF_MONTH)) {
						calendar.set(GregorianCalendar.DAY_OF_MONTH, calendar.getActualMaximum(GregorianCalendar.DAY_OF_MONTH));
					} else if(diff==0 && d!=0){
						calendar.set(GregorianCalendar.DAY_OF_MONTH, d);
					}
				}
				if (diff>0) {
					calendar.add(GregorianCalendar.DAY_OF_MONTH, diff);	
				}
			}else {
				calendar.add(GregorianCalendar.DAY_OF_MONTH, days);	
			}	
		}

		this.date = new java.sql.Date(calendar.getTime().getTime());
	}

	/**
	 * Agrega al calendario
	 * 
	 * @param field
	 *            Campo de fecha
	 * @param value
	 *            Valor a agregar
	 * @throws Exception
	 */
	public void addField(int field, int value) throws Exception {
		getGregorianCalendar().add(field, value);
		this.date = new java.sql.Date(getGregorianCalendar().getTimeInMillis());
	}

	/**
	 * Agrega Meses en forma mensual
	 * 
	 * @param days
	 *            Dias a Agregar
	 * @throws Exception
	 */
	public void addMonthBased(int days) throws Exception {
		addDaysBased(days,null);
	}
	
	/**
	 * Agrega Años, calculando los dias sobrantes en formato mensual
	 * 
	 * @param days
	 *            Dias a calcular como años
	 * @throws Exception
	 */
	public void addYearBased(int days) throws Exception {
		if (this.base.getYearBase() == 365) {
			calendar.add(GregorianCalendar.DAY_OF_MONTH, days);
		} else {
			if (java.lang.Math.abs(days) >= 30) {
				int month = (int) java.lang.Math.floor(days / 30);
				calendar.add(GregorianCalendar.MONTH, month);
				calendar.add(GregorianCalendar.DAY_OF_MONTH, (days % 30));
			} else {
				calendar.add(GregorianCalendar.DAY_OF_MONTH, days);
			}
		}
		this.date = new java.sql.Date(calendar.getTime().getTime());

	}

	@Override
	public int compareTo(Object o) {
		if (!(o instanceof Dates)) {
			return -1;
		}
		Dates d = (Dates) o;
		return this.date.compareTo(d.date);
	}

	/**
	 * @param pFrecuency
	 *            Frecuencia que se quiere obtener la nueva fecha
	 * @return La fecha, calculada en base a la frecuencia, y esta es la fecha hasta el cual se ha cumplido la frecuencia
	 */
	public Dates dateFrecuency(Frecuency pFrecuency) throws Exception {
		GregorianCalendar cal = (GregorianCalendar) calendar.clone();
		cal.add(GregorianCalendar.DAY_OF_MONTH, pFrecuency.getNumDays(this.toString()));
		return new Dates(new java.sql.Date(cal.getTime().getTime()));
	}

	/**
	 * Normalises a day to the 30-day month. The last day of February (28, or 29 in a leap year)
	 * and days 30 and 31 all become 30.
	 */
	private int day360(int pDay, int pMonth, int pYear) throws Exception {
		GregorianCalendar cal = new GregorianCalendar();
		if (pMonth == 1) {// 1 es febrero
			if (cal.isLeapYear(pYear)) {
				if (pDay >= 29) {
					return 30;
				}
				return pDay;
			} else {
				if (pDay >= 28) {
					return 30;
				}
			}
		}
		if (pDay > 29) {
			return 30;
		}
		return pDay;
	}

	/**
	 * @return Base establecida para los calculos transitorios
	 */
	public CalculationBase getBase() {
		return this.base;
	}

	/**
	 * @return Fecha que se encuentra creada
	 */
	public java.sql.Date getDate() {
		return this.date;
	}

	/**
	 * @return El dia del año para la fecha establecida
	 * 
	 * @throws Exception
	 * 
	 */
	public int getDayOfYear() throws Exception {
		GregorianCalendar gcal = new GregorianCalendar();
		gcal.setTime(this.date);
		return gcal.get(GregorianCalendar.DAY_OF_YEAR);
	}

	/**
	 * @return Los dias del mes de la fecha establecida segun la base mensual
	 * 
	 * @throws Exception
	 * 
	 */
	public int getDaysOfMonth() throws Exception {
		GregorianCalendar gcal = new GregorianCalendar();
		gcal.setTime(this.date);
		if (this.base.getMonthBase() == 360) {
			if (gcal.getActualMaximum(GregorianCalendar.DAY_OF_MONTH) < 30) {
				return gcal.getActualMaximum(GregorianCalendar.DAY_OF_MONTH);
			}
			return 30;
		}
		return gcal.getActualMaximum(GregorianCalendar.DAY_OF_MONTH);
	}
	
	/**
	 * @return El ultimo dia real del mes de la fecha establecida
	 * 
	 * @throws Exception
	 * 
	 */
	public int getLastDaysOfMonth() throws Exception {
		GregorianCalendar gcal = new GregorianCalendar();
		gcal.setTime(this.date);
		if (this.base.getMonthBase() == 360) {
			if (gcal.getActualMaximum(GregorianCalendar.DAY_OF_MONTH) < 30) {
				return gcal.getActualMaximum(GregorianCalendar.DAY_OF_MONTH);
			}
			return gcal.getActualMaximum(GregorianCalendar.DAY_OF_MONTH);
		}
		return gcal.getActualMaximum(GregorianCalendar.DAY_OF_MONTH);
	}

	/**
	 * Obtiene el Valor de un campo
	 * 
	 * @param pField
	 *            Campo que se quiere obtener
	 * @return Valor del campo
	 * @throws Exception
	 */
	public int getField(int pField) throws Exception {
		return this.calendar.get(pField);
	}

	/**
	 * @return El calendario utilizado para obtener la fecha
	 */
	public GregorianCalendar getGregorianCalendar() {
		return this.calendar;
	}

	/**
	 * @return La fecha juliana para la fecha creada
	 * @throws Exception
	 */
	public int getJulianDate() throws Exception {
		GregorianCalendar c = new GregorianCalendar();
		c.setTime(this.date);
		return toJulian(c.get(c.YEAR), c.get(c.MONTH) + 1, c.get(c.DAY_OF_MONTH));
	}

	/**
	 * Returns the month as two digits, 1 to 12, e.g. "03".
	 */
	public String getMonthOfYear() throws Exception {
		int month = this.getField(GregorianCalendar.MONTH) + 1;
		return (month < 10 ? "0" + month : "" + month);
	}

	/**
	 * @return La fecha establecida para utilizar en Timestamp
	 */
	public Timestamp getTimestamp() {
		return new Timestamp(this.date.getTime());
	}

	/**
	 * Frequencies longer than 31 days go to nextDateSequence. Otherwise the pay day is fitted into
	 * the frequency, and the date moves forward by the frequency until it is not before this date.
	 */
	public Dates nextDateofSequence(Frecuency pFrecuency, int pDay) throws Exception {
		// Obtengo la Secuencia en Dias de la Frecuencia
		int days = pFrecuency.getNumDays(this.toString(), this.getBase());
		GregorianCalendar cal = new GregorianCalendar();
		cal.setTime(this.date);
		int month = cal.get(GregorianCalendar.MONTH) + 1;

		if (days > 31) {
			return nextDateSequence(pFrecuency, pDay);
		} else if (pDay > days) {
			// A monthly pay day of 31, or any pay day in February, is lowered to the month's day
			// count instead of failing.
			if (pFrecuency == Frecuency.MONTHLY && (pDay == 31 || month == 2)) {
				pDay = days;
			} else {
				throw new TorravioException("GEN016", "El DIA {0} NO PUEDE SER MAYOR AL NUMERO DE DIAS DE LA FRECUENCIA {1}",
						pDay, days);
			}
		}
		if (pFrecuency == Frecuency.WEEKLY) {
			// For WEEKLY, pDay is a Calendar DAY_OF_WEEK value from 1 to 7.
			while (cal.get(GregorianCalendar.DAY_OF_WEEK) != pDay) {
				cal.add(GregorianCalendar.DAY_OF_WEEK, 1);
			}
			return new Dates(new java.sql.Date(cal.getTime().getTime()));
		}
		cal.set(GregorianCalendar.DAY_OF_MONTH, pDay);
		log.debug("Calendario base ==> " + cal.getTime());
		log.debug("Maximo dia del mes ==> " + cal.getActualMaximum(GregorianCalendar.DAY_OF_MONTH));

		// Mientras la fecha de partida sea menor a la FechaContable Agrego la
		// secuencia de dias
		while (cal.getTime().before(this.date)) {
			cal.add(GregorianCalendar.DAY_OF_MONTH, days);
		}
		// Si la secuencia se ha pasado del mes calendario retrocede hasta el
		// dia de pago
		while (cal.get(GregorianCalendar.MONTH) != this.getField(GregorianCalendar.MONTH)) {
			if (pDay == cal.get(GregorianCalendar.DAY_OF_MONTH)) {
				break;
			} else {
				cal.add(GregorianCalendar.DAY_OF_MONTH, -1);
			}
		}

		if ((cal.get(GregorianCalendar.DAY_OF_MONTH) == 30)
				&& (cal.getActualMaximum(GregorianCalendar.DAY_OF_MONTH) == 31))
			cal.add(GregorianCalendar.DAY_OF_MONTH, 1);

		return new Dates(new java.sql.Date(cal.getTime().getTime()));
	}

	/**
	 * module is the frequency length in months, e.g. 3 for TRIMONTHLY. The period ends in a month
	 * whose 1-based number is a multiple of module; pDay 0 means the last day of that month.
	 */
	public Dates nextDateSequence(Frecuency pFrecuency, int pDay) throws Exception {
		int module = pFrecuency.getNumDays() * -1;
		GregorianCalendar cal = new GregorianCalendar();
		cal.setTime(this.date);
		int month = cal.get(GregorianCalendar.MONTH) + 1;
		int div = month % module;
		while (div != 0) {
			cal.add(GregorianCalendar.MONTH, 1);
			month = cal.get(GregorianCalendar.MONTH) + 1;
			div = month % module;
		}
		cal.set(GregorianCalendar.MONTH, month - 1);
		if (pDay == 0) {
			cal.set(GregorianCalendar.DAY_OF_MONTH, cal.getActualMaximum(GregorianCalendar.DAY_OF_MONTH));
			return new Dates(new java.sql.Date(cal.getTime().getTime()));
		}
		cal.set(GregorianCalendar.DAY_OF_MONTH, 1);
		cal.add(GregorianCalendar.MONTH, (module - 1) * -1);
		// pDay counts days from the first day of the period's first month, and a result past the
		// period is clamped to its last day.
		cal.add(GregorianCalendar.DAY_OF_YEAR, pDay - 1);
		if (cal.get(GregorianCalendar.MONTH) + 1 > month) {
			cal.set(GregorianCalendar.MONTH, month - 1);
			cal.set(GregorianCalendar.DAY_OF_MONTH, cal.getActualMaximum(GregorianCalendar.DAY_OF_MONTH));
		}
		java.sql.Date d = new java.sql.Date(cal.getTime().getTime());
		// If the computed date is before this date, the same calculation is repeated for the next
		// period.
		if (d.compareTo(this.getDate()) < 0) {
			cal.set(GregorianCalendar.MONTH, month - 1 + module);
			cal.set(GregorianCalendar.DAY_OF_MONTH, 1);
			d = new java.sql.Date(cal.getTime().getTime());
			GregorianCalendar newcal = new GregorianCalendar();
			newcal.setTime(d);
			month = newcal.get(GregorianCalendar.MONTH) + 1;
			newcal.add(GregorianCalendar.MONTH, (module - 1) * -1);
			newcal.add(GregorianCalendar.DAY_OF_YEAR, pDay - 1);
			if (newcal.get(GregorianCalendar.MONTH) + 1 > month) {
				newcal.set(GregorianCalendar.MONTH, month - 1);
				newcal.set(GregorianCalendar.DAY_OF_MONTH, cal.getActualMaximum(GregorianCalendar.DAY_OF_MONTH));
			}
			d = new java.sql.Date(newcal.getTime().getTime());
		}
		return new Dates(d);
	}

	/**
	 * @param base
	 *            Base sobre la cual se desea procesar la fecha
	 */
	public void setBase(CalculationBase base) {
		this.base = base;
	}

	/**
	 * Establece el Valor al Campo de la Fecha, si el campo es el Dia y el valor es mayor al maximo dia del mes (la fecha
	 * es al final del mes), a esta se le envia el maximo del mes
	 * 
	 * @param field
	 *            Campo que se desea establecer
	 * @param value
	 *            Valor para el campo
	 * @throws Exception
	 */
	public void setField(int field, int value) throws Exception {
		if (field == GregorianCalendar.DAY_OF_MONTH) {
			int maxday = this.getGregorianCalendar().getActualMaximum(GregorianCalendar.DAY_OF_MONTH);
			if (value > maxday) {
				value = maxday;
			}
		}
		this.getGregorianCalendar().set(field, value);
		this.date = new java.sql.Date(this.getGregorianCalendar().getTimeInMillis());
	}

	/**
	 * Establece el Ultimo dia del mes Actual
	 * 
	 * @throws Exception
	 */
	public void setLastDateOfMonth() throws Exception {
		Calendar gcal = new GregorianCalendar();
		gcal.setTime(this.date);
		gcal.set(GregorianCalendar.DAY_OF_MONTH, this.getDaysOfMonth());
		this.date = new java.sql.Date(gcal.getTimeInMillis());
		this.calendar.setTime(this.date);
	}
	
	/**
	 * Establece el Ultimo dia del mes Actual
	 * 
	 * @throws Exception
	 */
	public void setLastDateOfMonth(boolean fixday) throws Exception {
		Calendar gcal = new GregorianCalendar();
		gcal.setTime(this.date);
		gcal.set(GregorianCalendar.DAY_OF_MONTH, this.getLastDaysOfMonth());
		this.date = new java.sql.Date(gcal.getTimeInMillis());
		this.calendar.setTime(this.date);
	}

	/**
	 * @param pInicialdate
	 *            Fecha Inicial a restar a la fecha actual
	 * @return N&uacute;mero de dias de la resta de las dos fechas, si ambas fechas son iguales el valor retornado es
	 *         Cero; si la fecha inicial es mayor a la fecha actual se lanza una excepcion
	 */
	public int substract(Dates pInicialdate) throws Exception {
		int data = 0;
		if (pInicialdate.getDate().after(this.date)) {
			throw new TorravioException("GEN040", "LA FECHA A RESTAR {0,date,yyyy-MM-dd} ES MAYOR A {1,date,yyyy-MM-dd}",
					pInicialdate.getDate(), this.date);
		} else if (pInicialdate.toString().compareTo(this.toString()) == 0) {
			return 0;
		} else if (this.base.getMonthBase() == 365) {
			data = 0;
			GregorianCalendar cal1 = new GregorianCalendar();
			cal1.setTime(pInicialdate.getDate());
			do {
				cal1.add(GregorianCalendar.DAY_OF_MONTH, 1);
				data += 1;
			} while (this.toString().compareTo(formateador.format(cal1.getTime())) != 0);

		} else {
			int nYear = this.getField(GregorianCalendar.YEAR) - pInicialdate.getField(GregorianCalendar.YEAR);
			int nMonth = this.getField(GregorianCalendar.MONTH) - pInicialdate.getField(GregorianCalendar.MONTH);
			int nDay = 0;

			int fDay = this.getField(GregorianCalendar.DAY_OF_MONTH);
			fDay = day360(fDay, this.getField(GregorianCalendar.MONTH), this.getField(GregorianCalendar.YEAR));

			int iDay = pInicialdate.getField(GregorianCalendar.DAY_OF_MONTH);
			iDay = day360(iDay, pInicialdate.getField(GregorianCalendar.MONTH),
					pInicialdate.getField(GregorianCalendar.YEAR));

			nDay = fDay - iDay;
			if (nDay < 0) {
				nMonth = nMonth - 1;
				nDay = 30 + nDay;
			}
			if (nMonth < 0) {
				nYear = nYear - 1;
				nMonth = 12 + nMonth;
			}

			// Returns 30 for a span of one February month to the same day of the next month, e.g.
			// Feb 28 to Mar 28 in a non-leap year.
			if (nYear == 0 && nMonth == 0 && nDay > 27 && pInicialdate.getField(GregorianCalendar.MONTH) == 1
					&& this.getField(GregorianCalendar.DAY_OF_MONTH) == pInicialdate
							.getField(GregorianCalendar.DAY_OF_MONTH)) {
				return 30;

			}

			data = data + (360 * nYear);
			data = data + (30 * nMonth);
			// The day part never adds more than 30.
			int aux = nDay;//Si dia es mayor a 30 la diferencia es de 30
			if (aux > 30) {
				aux = 30;
			}
			data = data + aux;
		}

		return data;
	}
	
	/**
	 * @param pInicialdate
	 *            Fecha Inicial a restar a la fecha actual
	 * @return Arreglo con los meses y los dias de diferencia entre las dos fechas, si ambas fechas son iguales los
	 *         valores retornados son Cero; si la fecha inicial es mayor a la fecha actual se lanza una excepcion
	 */
	public Integer[] calculateMonthDaysBetweenDates(Dates pInicialdate) throws Exception {
		Integer[] monthday = { new Integer(0), new Integer(0) };
		if (pInicialdate.getDate().after(this.date)) {
			throw new TorravioException("GEN040", "LA FECHA A RESTAR {0,date,yyyy-MM-dd} ES MAYOR A {1,date,yyyy-MM-dd}",
					pInicialdate.getDate(), this.date);
		} else if (pInicialdate.toString().compareTo(this.toString()) == 0) {
			monthday[0] = 0;
			monthday[1] = 0;
			return monthday;
		} else if (this.base.getMonthBase() == 365) {
			GregorianCalendar cal1 = new GregorianCalendar();
			cal1.setTime(pInicialdate.getDate());
			do {
				cal1.add(GregorianCalendar.DAY_OF_MONTH, 1);
				monthday[1]++;
				// Un mes completo al llegar al dia inicial, o al ultimo dia de un mes mas corto
				if (cal1.get(GregorianCalendar.DAY_OF_MONTH) == Math.min(pInicialdate.getField(GregorianCalendar.DAY_OF_MONTH),
						cal1.getActualMaximum(GregorianCalendar.DAY_OF_MONTH))) {
					monthday[0]++;
					monthday[1] = 0;
				}
			} while (this.toString().compareTo(formateador.format(cal1.getTime())) != 0);

		} else {
			int nYear = this.getField(GregorianCalendar.YEAR) - pInicialdate.getField(GregorianCalendar.YEAR);
			int nMonth = this.getField(GregorianCalendar.MONTH) - pInicialdate.getField(GregorianCalendar.MONTH);
			int nDay = 0;

			int fDay = this.getField(GregorianCalendar.DAY_OF_MONTH);
			fDay = day360(fDay, this.getField(GregorianCalendar.MONTH), this.getField(GregorianCalendar.YEAR));

			int iDay = pInicialdate.getField(GregorianCalendar.DAY_OF_MONTH);
			iDay = day360(iDay, pInicialdate.getField(GregorianCalendar.MONTH),
					pInicialdate.getField(GregorianCalendar.YEAR));

			nDay = fDay - iDay;
			if (nDay < 0) {
				nMonth = nMonth - 1;
				nDay = 30 + nDay;
			}
			if (nMonth < 0) {
				nYear = nYear - 1;
				nMonth = 12 + nMonth;
			}

			if (nYear == 0 && nMonth == 0 && nDay > 27 && pInicialdate.getField(GregorianCalendar.MONTH) == 1
					&& this.getField(GregorianCalendar.DAY_OF_MONTH) == pInicialdate
							.getField(GregorianCalendar.DAY_OF_MONTH)) {
				monthday[0] = 0;
				monthday[1] = 30;
				return monthday;

			}
			
			monthday[0] = nYear * 12 + nMonth;
			monthday[1] = nDay;	
		}
		return monthday;
	}
	
	/**
	 * Calcula la fecha Juliana
	 * 
	 * @param year
	 *            A&ntilde;o que se quiere convertir a Juliana
	 * @param month
	 *            Mes que se quiere convertir a Juliana
	 * @param day
	 *            Dia que se quiere convertir a Juliano
	 * @return La fecha Juliana
	 * @throws Exception
	 */
	private int toJulian(int year, int month, int day) throws Exception {
		int julianYear = year;
		if (year < 0)
			julianYear = julianYear + 1;
		int julianMonth = month;
		if (month > 2) {
			julianMonth = julianMonth + 1;
		} else {
			julianYear = julianYear - 1;
			julianMonth = julianMonth + 13;
		}
		double julian = (Math.floor(365.25 * julianYear) + java.lang.Math.floor(30.6001 * julianMonth) + day + 1720995.0);
		if (day + 31 * (month + 12 * year) >= JGREG) {
			int ja = (int) (0.01 * julianYear);
			julian = julian + 2 - ja + (0.25 * ja);
		}
		return (int) java.lang.Math.floor(julian);
	}

	/**
	 * Uses the transport date format, which getNumDays parses back.
	 */
	@Override
	public String toString() {
		return formateador.format(this.date);
	}
}
