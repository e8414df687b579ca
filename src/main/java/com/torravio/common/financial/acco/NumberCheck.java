/*
 * Computes and checks a modulus-11 check digit for an account number. Each constructor loads a
 * string of single-digit weights from the security properties. It then left-pads the account with
 * zeros to the same length, or rejects it. getVerifierDigit pairs each weight with the account
 * digit in the same position, and verify compares the result with the account's last digit; both
 * rely on the equal lengths the constructors enforce.
 */
package com.torravio.common.financial.acco;

import com.torravio.common.exception.TorravioException;
import com.torravio.common.logger.TorravioLogger;
import com.torravio.common.properties.PropertiesHandler;

import org.apache.commons.configuration.Configuration;

/**
 * Numero verificador de las cuentas bancarias AC: 10 3 0120 0103
 * 
 * Procesamiento: Digito verificador (4+0x0) + (10x3)+(0x1)+(1x2)+(2x0)+(0x1)+(0x0)+(3x0) =
 * 4+0+30 +0+2+0 +0+0 = 36 digito verificador =11-(36%11) = 11-3 = 8
 */
public class NumberCheck {
    /**
     * Weight digits, one per account position; the length of this string fixes the required
     * account length.
     */
    private String reference;

    private String account;

    public static void main(String[] args) {
        try {
            NumberCheck ch = new NumberCheck("41010000103");
            TorravioLogger.getLogger().info(ch.getVerifierDigit());
        } catch (Exception e) {
            TorravioLogger.getLogger().error(e);
        }
    }

    public NumberCheck(String pAccount) throws Exception {
        account = pAccount;
        PropertiesHandler properties = new PropertiesHandler("security");
        reference = properties.getStringValue("account.number.reference");
        // A longer account fails with GEN038; a shorter one is accepted only when
        // account.number.fill is true, otherwise GEN039.
        if (account.length() > reference.length())
            throw new TorravioException("GEN038", "LONGITUD DE LA CUENTA SOBREPASA LA LONGITUD DEL PONDERADOR");
        if (account.length() < reference.length()) {
            if (!properties.getBooleanValue("account.number.fill")) {
                throw new TorravioException("GEN039", "LONGITUD DE LA CUENTA NO V\u00c1LIDA");
            }
            // With 11 weights and the 9-digit account 410100001, fill is 2 and the account becomes
            // 00410100001, keeping its digits aligned to the right end.
            int fill = reference.length() - account.length();
            for (int i = 0; i < fill; i++) {
                account = "0" + account;
            }
        }
    }

    /**
     * Constructor que usa el ponderador propio del subsistema, o el general si no existe
     * 
     * @param pAccount
     *            Numero enviado
     * @param pSubsystem
     *            C&oacute;digo del Subsistema
     * @throws Exception
     */
    public NumberCheck(String pAccount, String pSubsystem) throws Exception {
        account = pAccount;
        Configuration conf = PropertiesHandler.getConfig("security");
        // A null default lets a missing subsystem-specific weight string fall back to the general
        // key on the next line.
        reference = conf.getString("account.number.reference." + pSubsystem, null);
        reference = reference == null ? conf.getString("account.number.reference") : reference;
        if (account.length() > reference.length())
            throw new TorravioException("GEN038", "LONGITUD DE LA CUENTA SOBREPASA LA LONGITUD DEL PONDERADOR");
        if (account.length() < reference.length()) {
            if (!conf.getBoolean("account.number.fill")) {
                throw new TorravioException("GEN039", "LONGITUD DE LA CUENTA NO V\u00c1LIDA");
            }
            int fill = reference.length() - account.length();
            for (int i = 0; i < fill; i++) {
                account = "0" + account;
            }
        }
    }

    /**
     * @return El d&iacute;gito verificador de la secuencia del
     *         n&uacute;mero
     * @throws Exception
     */
    public int getVerifierDigit() throws Exception {
        int total = 0;
        for (int i = 0; i <= reference.length() - 1; i++) {
            // Each character is parsed as one digit, so a non-digit in either string throws
            // NumberFormatException.
            total += Integer.parseInt("" + reference.charAt(i)) * Integer.parseInt("" + account.charAt(i));
        }
        // Because total % 11 lies in 0..10, the result lies in 1..11; a total of 44 gives 11 - 0 =
        // 11.
        return 11 - (total % 11);
    }

    /**
     * @return <code>true</code> si es correcto
     * @throws Exception
     */
    public boolean verify() throws Exception {
        int digit = getVerifierDigit();
        // A computed 10 or 11 can never equal this single digit, so verify returns false in those
        // cases.
        int real = Integer.parseInt("" + account.charAt(account.length() - 1));
        return digit == real;
    }
}
