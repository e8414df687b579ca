/*
 * Splits a full name written surname-first into surnames and given names, keeping particles such
 * as DE, LA, LAS, LOS and DEL with the word that follows them. nameSplit groups the words, and
 * execute writes the results into the first slot of the one-element arrays passed in. The first
 * two groups become surnames and the rest become given names.
 */
package com.torravio.common;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Padron {
    public static void main(String[] args) {
        String[] nombre={""};
        String[] apellido={""};
    }

    //-~--------------------------------------------------------------------------
    public static void execute(String nombres, String[] nombre, String[] apellido){
        try {
        nombre[0]="";
    	apellido[0]="";
        String[] name=nameSplit(nombres);
        int napellido=0;
        //for de adelante hacia atras

        String aux="";

        // With exactly two groups the first is the surname and the second the given name; with one
        // group the given name is a single space rather than empty.
        if(name.length==2){
        	apellido[0]=name[0];
        	nombre[0] = name[1];
        	return;
        } else if(name.length==1){
        	apellido[0]=name[0];
        	nombre[0] = " ";
        	return;
        }

        for(int i=0;i<name.length;i++){
            aux=name[i];
            // A group that is exactly DE is joined with the next group, and napellido is lowered
            // first, so the pair still counts as one surname.
            if(name[i].equals("DE") && i+1<name.length){
                aux = aux+" "+name[i+1];
                i++;
                napellido--;
            }
            // The first two groups go to surnames: GARCIA LOPEZ JUAN CARLOS gives surnames GARCIA
            // LOPEZ and names JUAN CARLOS.
            if(napellido < 2) {
                apellido[0]= apellido[0]+" "+aux;
                napellido++;
            }else{
            	nombre[0] = nombre[0]+" "+aux;
            }
        }
        // Removes the leading space added by the first concatenation.
        nombre[0]=nombre[0].trim();
        apellido[0]=apellido[0].trim();

        }
        catch(Exception e){
            // Exceptions, such as from a null nombres, are printed and swallowed after both
            // outputs were reset to empty.
            e.printStackTrace();
        }
    }

    //-~--------------------------------------------------------------------------
    public static String[] nameSplit(String nombres){
        // Splits on single spaces, so repeated spaces produce empty words that become groups of
        // their own.
        String[] name=nombres.split(" ");
        List<String> list=new ArrayList<String>();
        //for de atras hacia adelante
        for(int i=name.length-1;i>=0;i--){
            String aux="";
            if(i>0){ // para evitar el error de i-1 cuando el valor de i sea 0
                // Scanning backward lets a particle join the word after it: for PEREZ DE LA ROSA
                // ANA, the step at ROSA sees LA and then DE, giving the groups PEREZ, DE LA ROSA
                // and ANA.
                if(name[i-1].equals("LA") || name[i-1].equals("LAS") ||
                            name[i-1].equals("LOS") || name[i-1].equals("DEL")){
                    aux=name[i-1]+" "+name[i];
                    i--;
                    //para evitar el caso especial que haya una palabra ANTES de LA...
                    if(i>0 && name[i-1].equals("DE")){
                        aux=name[i-1]+" "+aux;
                        i--;
                    }
                }else if(name[i-1].equals("DE")){
                    aux=name[i-1]+" "+name[i];
                    i--;
                }else {
                    aux=name[i];
                }
            }else{
                aux=name[i];
            }
            list.add(aux);
        }
        //se invierte la lista porque se recorrio de atras hacia adelante
        Collections.reverse(list);

        String[] ret=new String[list.size()];

        for(int i=0;i<list.size();i++){
            ret[i]=list.get(i);
        }

        return ret;
    }
}
