/*
 * Implements the string built-ins of the script interpreter. Each handler reads its argument
 * expressions from args one index at a time with ScrBaseProc.getParam, evaluates each with
 * ScrBaseProc.evaluate, and wraps the outcome in a new ScrVar. An empty string from getParam is
 * treated as an absent argument. Handlers missing a required argument therefore generally return
 * null, while strcat, strequals and strvalidate return a value in every case. Handlers are reached
 * both through the FnRegistry bindings and through the name chain in evaluateFunction, and
 * strvalidate delegates to the CPF, CNPJ and IBGE check-digit routines further down.
 */
package cosmos.android.scrim;

import cosmos.android.dataacess.CosmosList;
import cosmos.android.dataacess.CosmosNativeObject;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.text.NumberFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StrEval implements FnEval{

    /**
     * Binds each script name to its handler. The same names are repeated in evaluateFunction, so
     * adding or renaming a function means updating both places to keep the two lookup paths
     * consistent.
     */
    @Override
    public void registerFunctions(FnRegistry r){
        r.register("floattostr",this::evaluateFloattostr);
        r.register("hash",this::evaluateHash);
        r.register("strcat",this::evaluateStrcat);
        r.register("strcomp",this::evaluateStrcomp);
        r.register("strdequote",this::evaluateStrdequote);
        r.register("strendswith",this::evaluateStrendswith);
        r.register("strequals",this::evaluateStrequals);
        r.register("strlen", this::evaluateStrlen);
        r.register("strlower",this::evaluateStrlower);
        r.register("strpad", this::evaluateStrpad);
        r.register("strpos", this::evaluateStrpos);
        r.register("strreplace", this::evaluateStrreplace);
        r.register("strsplit", this::evaluateStrsplit);
        r.register("strstartswith",this::evaluateStrstartswith);
        r.register("strtrim",this::evaluateStrtrim);
        r.register("strupper", this::evaluateStrupper);
        r.register("strvalidate", this::evaluateStrvalidate);
        r.register("substr", this::evaluateSubstr);
    }

    /**
     * Name-based dispatch matching the registry bindings. Names are compared case-sensitively with
     * equals, and an unknown name yields null.
     */
    @Override
    public ScrVar evaluateFunction(ScrBaseProc proc, String fname, String args) {
        if (fname.equals("floattostr")) {
            return this.evaluateFloattostr(proc, args);
        }
        else if (fname.equals("hash")) {
            return this.evaluateHash(proc, args);
        }
        else if (fname.equals("strcat")) {
            return this.evaluateStrcat(proc, args);
        }
        else if (fname.equals("strcomp")) {
            return this.evaluateStrcomp(proc, args);
        }
        else if (fname.equals("strdequote")) {
            return this.evaluateStrdequote(proc, args);
        }
        else if (fname.equals("strendswith")) {
            return this.evaluateStrendswith(proc, args);
        }
        else if (fname.equals("strequals")) {
            return this.evaluateStrequals(proc, args);
        }
        else if (fname.equals("strlen")) {
            return this.evaluateStrlen(proc,args);
        }
        else if (fname.equals("strlower")) {
            return this.evaluateStrlower(proc, args);
        }
        else if (fname.equals("strpad")) {
            return this.evaluateStrpad(proc, args);
        }
        else if (fname.equals("strpos")) {
            return this.evaluateStrpos(proc, args);
        }
        else if (fname.equals("strreplace")) {
            return this.evaluateStrreplace(proc, args);
        }
        else if (fname.equals("strsplit")) {
            return this.evaluateStrsplit(proc, args);
        }
        else if (fname.equals("strstartswith")) {
            return this.evaluateStrstartswith(proc, args);
        }
        else if (fname.equals("strtrim")) {
            return this.evaluateStrtrim(proc, args);
        }
        else if (fname.equals("strupper")) {
            return this.evaluateStrupper(proc, args);
        }
        else if (fname.equals("strvalidate")) {
            return this.evaluateStrvalidate(proc, args);
        }
        else if (fname.equals("substr")) {
            return this.evaluateSubstr(proc, args);
        }
        else return null;
    }

    /**
     * Returns the length of the evaluated argument, counted in UTF-16 code units, as an integer
     * ScrVar, or null when no argument is given.
     */
    private ScrVar evaluateStrlen(ScrBaseProc baseProc, String args) {

        ScrVar Result =null;
        int i =0;
        String oExpr0 = baseProc.getParam(args,i++);

        if (!oExpr0.equals("")){

            String str = baseProc.evaluate(oExpr0).getAsString();
            Result = new ScrVar("");
           Result.setAsInteger(str.length());
        }
        return Result;
    }

    /**
     * Formats the first argument with exactly the number of fraction digits given by the second,
     * using NumberFormat for the default locale. Grouping and decimal separators therefore follow
     * that locale: 1234.5 with precision 2 gives 1,234.50 under an English locale. Rounding uses
     * the formatter's default mode, and both arguments are required or the result is null.
     */
    private ScrVar evaluateFloattostr(ScrBaseProc baseProc, String args) {

        ScrVar Result = null;

        int i = 0;
        String oExpr0 = baseProc.getParam(args,i++);
        String oExpr1;

        if (!oExpr0.equals("")){
            Double num  = baseProc.evaluate(oExpr0).getAsFloat();
            oExpr1 = baseProc.getParam(args,i++);
            if (!oExpr1.equals("")) {
                Integer precisao = baseProc.evaluate(oExpr1).getAsInteger();
                NumberFormat nf = NumberFormat.getInstance();
                nf.setMaximumFractionDigits(precisao);
                nf.setMinimumFractionDigits(precisao);

                Result = new ScrVar(nf.format(num).toString());
            }
        }


        return Result;
    }

    /**
     * Returns str2.compareTo(str1), so the second argument is compared against the first by UTF-16
     * code unit. Comparing "b" then "a" gives "a".compareTo("b"), which is -1; equal strings give
     * 0.
     */
    private ScrVar evaluateStrcomp(ScrBaseProc baseProc, String args) {

        ScrVar Result= null;
        int i = 0;
        String oExpr0 = baseProc.getParam(args,i++);
        String oExpr1;

        if (!oExpr0.equals("")){
            String str1 = baseProc.evaluate(oExpr0).getAsString();
            oExpr1 = baseProc.getParam(args,i++);

            if (!oExpr1.equals("")){

                String str2 = baseProc.evaluate(oExpr1).getAsString();
                Result = new ScrVar(Integer.valueOf(str2.compareTo(str1)));

            }
        }

        return Result;
    }

    /**
     * Pads the first argument to the length in the second, on the side chosen by the third
     * (default 0), with the fill string in the fourth (default a single space).
     */
    private ScrVar evaluateStrpad(ScrBaseProc baseProc, String args) {

        ScrVar Result = null;
        int i = 0;
        String oExpr0 = baseProc.getParam(args,i++);
        String oExpr1;

        if (!oExpr0.equals("")){

            String str1 = baseProc.evaluate(oExpr0).getAsString();
            oExpr1 = baseProc.getParam(args,i++);

            if (!oExpr1.equals("")){

                String Tamanho = "";
                int tam = baseProc.evaluate(oExpr1).getAsInteger();
                String oExpr2 = baseProc.getParam(args,i++);
                int tipo = 0;   //0-direita 1-esquerda

                if (!oExpr2.equals("")){

                    // Any value other than 0 puts the padding in front.
                    tipo = baseProc.evaluate(oExpr2).getAsInteger();
                }
                String oExpr3 = baseProc.getParam(args,i++);

                if(!oExpr3.equals("")){

                    Tamanho = baseProc.evaluate(oExpr3).getAsString();

                }else {

                    Tamanho = " ";
                }

                Result = new ScrVar("");
                String preenchimento = "";
                int tamAux1 = Tamanho.length();
                int tamAux2 = str1.length();

                // Appends whole copies of the fill until the original plus padding reaches tam.
                // The tamAux1 > 0 guard stops an empty fill from looping forever. With "ab", tam 5
                // and fill "xy", the loop runs at c = 0 and c = 2, giving "xyxy".
                for (int c=0;tamAux1 > 0 && (c+tamAux2)<tam;c=c+tamAux1){

                    preenchimento = preenchimento + Tamanho;
                }

                String finalStr = "" ;

                if (tipo == 0){

                    finalStr = str1 + preenchimento;
                }else{

                    finalStr = preenchimento + str1;
                }

                // Padding can overshoot by part of one fill copy, and an input already longer than
                // tam is cut as well. Right padding keeps the first tam characters and left
                // padding keeps the last tam. Continuing the example, "abxyxy" becomes "abxyx" and
                // "xyxyab" becomes "yxyab".
                if (finalStr.length()>tam){

                    if (tipo == 0){

                        finalStr = finalStr.substring(0,tam);
                    }else{

                        finalStr = finalStr.substring(finalStr.length()-tam);
                    }
                }
                Result.setAsString(finalStr);
            }
        }

        return Result;
    }

    /**
     * Removes every double-quote character anywhere in the string, not only at the ends; single
     * quotes are kept.
     */
    private ScrVar evaluateStrdequote(ScrBaseProc baseProc, String args) {
        ScrVar Result = null;
        int i = 0;
        String oExpr0 = baseProc.getParam(args,i++);

        if (!oExpr0.equals("")) {


            String str = baseProc.evaluate(oExpr0).getAsString();
            Result = new ScrVar("");
            str = str.replace("\"","");

            Result.setAsString(str);
        }

        return Result;
    }

    /**
     * Returns the MD5 digest of the argument's UTF-8 bytes as 32 uppercase hex digits.
     */
    private ScrVar evaluateHash(ScrBaseProc baseProc, String args) {
        ScrVar Result = null;
        int i=0;
        String oExpr0 = baseProc.getParam(args,i++);

        if (!oExpr0.equals("")){

            String str = baseProc.evaluate(oExpr0).getAsString();
            Result = new ScrVar("");

            try{

                MessageDigest md = MessageDigest.getInstance("MD5");

                byte[] messageDigest = md.digest(str.getBytes("UTF-8"));
                // Signum 1 makes the digest a non-negative number. %032x then left-pads with
                // zeros, so digests with leading zero bytes still give 32 characters.
                BigInteger number = new BigInteger(1, messageDigest);

                String hashtext = String.format("%032x", number).toUpperCase();

                Result.setAsString(hashtext);


            }catch (Exception e){

            }


        }

        return Result;
    }

    /**
     * Concatenates the evaluated arguments in order until getParam returns an empty string. With
     * no arguments it returns a ScrVar holding an empty string rather than null.
     */
    private ScrVar evaluateStrcat(ScrBaseProc baseProc, String args) {
        ScrVar Result = null;
        String finalStr = "";
        int i = 0;
        // i is not post-incremented here because the loop advances it after each append.
        String oExpr0 = baseProc.getParam(args,i);

        while (!oExpr0.equals("")){

            String str = baseProc.evaluate(oExpr0).getAsString();

            finalStr = finalStr + str;
            i++;
            oExpr0 = baseProc.getParam(args,i);

        }

        Result = new ScrVar("");

        Result.setAsString(finalStr);

        return Result;

    }

    /**
     * Returns the 1-based position of the second argument inside the first, or 0 when it is
     * absent. For example, searching "lo" in "hello" gives indexOf 3, plus 1, which is 4.
     */
    private ScrVar evaluateStrpos(ScrBaseProc baseProc, String args) {
        ScrVar Result = null;
        int i = 0;
        String oExpr0 = baseProc.getParam(args,i++);
        String oExpr1;

        if (!oExpr0.equals("")){
            String str1 = baseProc.evaluate(oExpr0).getAsString();
            oExpr1 = baseProc.getParam(args,i++);

            if (!oExpr1.equals("")){
                String str2 = baseProc.evaluate(oExpr1).getAsString();
                Result = new ScrVar("");

                Result.setAsInteger(str1.indexOf(str2)+1);

                //INDEX OF RETORNA -1 CASO NÃ£o ENCONTRE ALGO A MAIS PARA FAZER POR CONTA DISSO !

            }
        }
        return Result;
    }

    /**
     * Takes a zero-based offset, unlike strpos, and an optional length; with no length it returns
     * the rest of the string. "hello" with offset 1 and length 3 gives "ell". Requires 0 <= offset
     * and offset + length <= string length, otherwise substring throws IndexOutOfBoundsException.
     */
    private ScrVar evaluateSubstr(ScrBaseProc baseProc, String args) {
        ScrVar Result = null;
        int i=0;
        String oExpr0 = baseProc.getParam(args,i++);
        String oExpr1;

        if (!oExpr0.equals("")){

            String str1 = baseProc.evaluate(oExpr0).getAsString();
            oExpr1 = baseProc.getParam(args,i++);

            if(!oExpr1.equals("")){
                int offSet = baseProc.evaluate(oExpr1).getAsInteger();
                Result = new ScrVar("");

                String oExpr2 = baseProc.getParam(args,i++);
                if (!oExpr2.equals("")){

                    int length = baseProc.evaluate(oExpr2).getAsInteger();

                    Result.setAsString(str1.substring(offSet,(offSet+length)));

                }else {
                        Result.setAsString(str1.substring(offSet));
                }
            }
        }
        return Result;
    }

    /**
     * toLowerCase uses the default locale, so some letters can map differently on devices with
     * different locales.
     */
    private ScrVar evaluateStrlower(ScrBaseProc baseProc, String args) {
        ScrVar Result = null;
        int i=0;
        String oExpr0 = baseProc.getParam(args,i++);

        if (!oExpr0.equals("")){

            String str1 = baseProc.evaluate(oExpr0).getAsString();


            Result = new ScrVar("");
            Result.setAsString(str1.toLowerCase());

        }
        return Result;
    }

    /**
     * toUpperCase likewise depends on the default locale.
     */
    private ScrVar evaluateStrupper(ScrBaseProc baseProc, String args) {
        ScrVar Result = null;
        int i=0;
        String oExpr0 = baseProc.getParam(args,i++);

        if(!oExpr0.equals("")) {

            String str1 = baseProc.evaluate(oExpr0).getAsString();

            Result = new ScrVar("");
            Result.setAsString(str1.toUpperCase());
        }

        return Result;
    }

    /**
     * Checks the first argument against the kind named by the second. cpf, cnpj and ibge use
     * check-digit routines, email and phone use built-in patterns, and regex uses the pattern
     * given as the third argument. The result starts false, so missing arguments, an unknown kind,
     * or regex without a pattern all return false rather than null.
     */
    private ScrVar evaluateStrvalidate(ScrBaseProc baseProc, String args) {
        ScrVar Result = new ScrVar(false);
        int i=0;
        String oExpr0 = baseProc.getParam(args,i++);
        String oExpr1;

        if (!oExpr0.equals("")){

            String str1 = baseProc.evaluate(oExpr0).getAsString();
            oExpr1 = baseProc.getParam(args,i++);

            if (!oExpr1.equals("")){

                String str2 = baseProc.evaluate(oExpr1).getAsString();
                String pattern = "";
                String oExpr2 = baseProc.getParam(args,i++);

                if (!oExpr2.equals("")){

                    pattern = baseProc.evaluate(oExpr2).getAsString();
                }

                if(str2.equals("cpf")){

                    Result.setAsBoolean(checkCpf(str1));
                }else if (str2.equals("cnpj")){

                    Result.setAsBoolean(checkCnpj(str1));

                }else if (str2.equals("ibge")){

                    Result.setAsBoolean(checkIbge(str1));

                }else {
                    if (str2.equals("email")){

                        pattern = "^([\\w-\\.]+)@(([\\w]+\\.)+)([a-zA-Z]{2,4})$";

                    }else if (str2.equals("phone")){

                        // Accepts an optional parenthesised two-digit area code, an optional
                        // space, four or five digits, an optional space or hyphen, and four final
                        // digits, as in (12) 3456-7890.
                        pattern = "^\\(?(\\d\\d)\\)?\\s?(\\d\\d\\d\\d\\d?[\\s-]?\\d\\d\\d\\d)$";

                    } else if (!str2.equals("regex")){

                        pattern = "";
                    }

                    if (!pattern.equals("")){

                        // matches() requires the whole string to fit the pattern, not just a part
                        // of it. A malformed script-supplied regex makes Pattern.compile throw
                        // PatternSyntaxException.
                        Pattern rule = Pattern.compile(pattern);
                        Matcher matcher = rule.matcher(str1);
                        Result.setAsBoolean(matcher.matches());


                    }
                }



            }

        }

        return Result;

    }

    /**
     * Strips dots and hyphens, then requires exactly 11 characters and compares the last two with
     * the check digits computed from the first nine. For example, "123.456.789-09" passes.
     */
    private Boolean checkCpf(String CPF){

        CPF = CPF.replace(".","");
        CPF = CPF.replace("-","");

        Boolean Result = false;

        if (CPF.length()==11){

            String digito = CPF.substring(CPF.length()-2,CPF.length());
            CPF = CPF.substring(0,CPF.length()-2);
            if (digito.equals(getDigitoCpfCnpj(CPF))){

                Result = true;

            }
        }

        return Result;
    }

    /**
     * Applies the same scheme to a CNPJ: dots, hyphens and slashes are removed, 14 characters are
     * required, and the last two are checked against digits computed from the first twelve.
     */
    private Boolean checkCnpj(String CNPJ){

        CNPJ = CNPJ.replace(".","");
        CNPJ = CNPJ.replace("-","");
        CNPJ = CNPJ.replace("/","");

        Boolean Result = false;

        if (CNPJ.length()==14){

            String digito = CNPJ.substring(CNPJ.length()-2,CNPJ.length());
            CNPJ = CNPJ.substring(0,CNPJ.length()-2);
            if (digito.equals(getDigitoCpfCnpj(CNPJ))){

                Result = true;

            }
        }

        return Result;
    }

    /**
     * Validates a seven-digit code. The first two digits must be one of the listed codes, and the
     * seventh must equal a check digit computed from the first six.
     */
    public static boolean checkIbge(String ibge) {
        boolean Result = false;
        if (ibge != null && ibge.matches("\\d{7}")) {
            String codigosIbgeUfs = "11 12 13 14 15 16 17 21 22 23 24 25 " +
                    "26 27 28 29 31 32 33 35 41 42 43 50 51 52 53 ";
            String inicioIbge = ibge.substring(0, 2);
            // Entries in the list are two-digit groups separated by spaces, so a two-digit prefix
            // can only match a whole entry.
            if (codigosIbgeUfs.indexOf(inicioIbge) < 0) {
                return Result;
            }
            String parteIbge = ibge.substring(0, 6);
            int[] peso = new int[]{1, 2, 1, 2, 1, 2};
            int soma = 0;
            // Weights alternate 1 and 2, and a two-digit product is replaced by the sum of its
            // digits, so 7*2 = 14 counts as 5.
            for (int idx = 0; idx < 6; idx++) {
                int num = Character.getNumericValue(parteIbge.charAt(idx)) * peso[idx];
                if (num > 9) {
                    num = num % 10 + num / 10;
                }
                soma += num;
            }
            // The check digit is the amount that brings the sum up to the next multiple of ten.
            // For first six digits 355030, the terms are 3, 1, 5, 0, 3, 0 with sum 12, so the
            // digit is 8 and 3550308 passes.
            int dezena = soma % 10;
            int digitoVerificador = 0;
            if (dezena != 0) {
                digitoVerificador = 10 - dezena;
            }
            int digitoLido = Character.getNumericValue(ibge.charAt(6));
            if (digitoLido == digitoVerificador) {
                Result = true;
            }
        }
        return Result;
    }

    // Calcula os dois dígitos verificadores (módulo 11) de um CPF ou CNPJ sem os dígitos
    public String getDigitoCpfCnpj(String CPF){

        // Bases longer than ten characters are treated as CNPJ, whose weights wrap from 9 back to
        // 2; CPF weights keep rising without wrapping. The flag is fixed from the base length
        // before the first digit is appended.
        int SUB_CPF_MOD = 10;

        int soma = 0;
        int r = 0;

        int peso =2;
        int i=0;
        int j = 11;

        Boolean subCnpj = CPF.length() > SUB_CPF_MOD;

        // Weights start at 2 on the rightmost character and grow leftward. Each character counts
        // as its code minus 48, which is its value for 0 to 9.
        for (i= CPF.length()-1;i>= 0;i--){

            int numero  = CPF.charAt(i)-48;
            soma = soma + ( numero * peso);
            peso= peso + 1;
            if (subCnpj){
                if (peso > 9){
                    peso = 2;
                }
            }
        }

        // The digit is 11 minus the remainder, with results of 10 or 11 mapped to 0. For base
        // 123456789 the sum is 210 and the remainder is 1, giving 10 and therefore 0.
        r = soma%11;

        r = j - r;

        if(r > 9){
            r = 0;
        }

        String Result="";

        Result = "" + r;

        // The second digit is computed over the base with the first digit appended, so its weights
        // reach one position further left. Continuing the example, 1234567890 sums to 255 with
        // remainder 2, giving second digit 9 and the result "09".
        CPF = CPF + Result;

        soma = 0;
        peso = 2;

        int k = 0;

        for (k =CPF.length()-1;k>=0; k--){
            int numero = CPF.charAt(k)-48;
            soma = soma + (numero * peso);
            peso = peso + 1;

            if (subCnpj){
                if (peso > 9){
                    peso = 2;
                }
            }
        }

        r = soma%11;

        r = j - r;

        if(r > 9){
            r = 0;
        }

        Result = Result + r;

        return Result;
    }

    /**
     * Splits the first argument on the second, taken literally, and returns the pieces as string
     * ScrVars in a CosmosList wrapped in a CosmosNativeObject.
     */
    private ScrVar evaluateStrsplit(ScrBaseProc baseProc, String args) {

        ScrVar Result = null;
        int i =0;
        String oExpr0 = baseProc.getParam(args,i++);
        String oExpr1;
        CosmosList list = new CosmosList();

        if (!oExpr0.equals("")){

            String str1 = baseProc.evaluate(oExpr0).getAsString();


            oExpr1 = baseProc.getParam(args,i++);

            if (!oExpr1.equals("")){

                String str2 = baseProc.evaluate(oExpr1).getAsString();

                // Pattern.quote stops characters such as . or | from acting as regex operators.
                // String.split drops trailing empty pieces, so "a,b,," yields two items while ",a"
                // yields an empty first item.
                String[] result = str1.split(Pattern.quote(str2));

                for ( String item : result){

                    ScrVar listItem = new ScrVar(item);

                    list.insert(listItem);
                }

                Result = new ScrVar(new CosmosNativeObject(list));



            }
        }
        return Result;
    }

    /**
     * Returns a boolean ScrVar. A second argument that evaluates to an empty string is a prefix of
     * any string and gives true.
     */
    private ScrVar evaluateStrstartswith(ScrBaseProc baseProc, String args) {
        ScrVar Result = null;
        int i=0;
        String oExpr0 = baseProc.getParam(args,i++);
        String oExpr1;

        if (!oExpr0.equals("")){

            String str1 = baseProc.evaluate(oExpr0).getAsString();
            oExpr1 = baseProc.getParam(args,i++);

            if (!oExpr1.equals("")){

                String str2 = baseProc.evaluate(oExpr1).getAsString();

                Result = new ScrVar("");
                Result.setAsBoolean(str1.startsWith(str2));

            }
        }

        return Result;
    }

    /**
     * Mirrors strstartswith for suffixes; an empty suffix also gives true.
     */
    private ScrVar evaluateStrendswith(ScrBaseProc baseProc, String args) {
        ScrVar Result = null;
        int i=0;
        String oExpr0 = baseProc.getParam(args,i++);
        String oExpr1;

        if (!oExpr0.equals("")){

            String str1 = baseProc.evaluate(oExpr0).getAsString();
            oExpr1 = baseProc.getParam(args,i++);

            if (!oExpr1.equals("")){

                String str2 = baseProc.evaluate(oExpr1).getAsString();

                Result = new ScrVar("");
                Result.setAsBoolean(str1.endsWith(str2));

            }
        }

        return Result;

    }

    /**
     * True only when every later argument equals the first exactly, case-sensitively. Evaluation
     * stops at the first mismatch, so later arguments are not evaluated. With zero or one argument
     * the result stays true.
     */
    private ScrVar evaluateStrequals(ScrBaseProc baseProc, String args) {

        ScrVar Result = new ScrVar(true);
        int i =0;
        String oExpr0 = baseProc.getParam(args,i++);
        String oExpr1;

        if (!oExpr0.equals("")){

            String str1 = baseProc.evaluate(oExpr0).getAsString();

            oExpr1 = baseProc.getParam(args,i++);

            while (!oExpr1.equals("")){

                if (!str1.equals(baseProc.evaluate(oExpr1).getAsString())){
                    Result.setAsBoolean(false);
                    break;

                }
                oExpr1 = baseProc.getParam(args,i++);
            }

        }
        return Result;
    }

    /**
     * trim removes leading and trailing characters up to U+0020, including tabs and newlines, but
     * not other Unicode spaces.
     */
    private ScrVar evaluateStrtrim(ScrBaseProc baseProc, String args) {
        ScrVar Result = null;
        int i =0;
        String oExpr0 = baseProc.getParam(args,i++);

        if (!oExpr0.equals("")){

            String str1 = baseProc.evaluate(oExpr0).getAsString();


            Result = new ScrVar("");
            Result.setAsString(str1.trim());


        }

        return Result;
    }

    /**
     * Applies search/replacement pairs from the second argument onward. Each pair is a literal
     * replace of all occurrences, applied to the output of the previous pair, so later pairs can
     * rewrite earlier replacements: "aa" with pairs a to b and b to c gives "cc".
     */
    private ScrVar evaluateStrreplace(ScrBaseProc baseProc, String args) {
        ScrVar Result = null;
        int i = 0;
        String oExpr0 = baseProc.getParam(args,i++);

        if (!oExpr0.equals("")){

            String str1 = baseProc.evaluate(oExpr0).getAsString();
            String oExpr1 = baseProc.getParam(args,i++);

            while (!oExpr1.equals("")){

                String str2 = baseProc.evaluate(oExpr1).getAsString();
                String oExpr2 = baseProc.getParam(args,i++);

                // A search argument with no following replacement leaves the string unchanged.
                if (!oExpr2.equals("")){

                    String str3 = baseProc.evaluate(oExpr2).getAsString();
                    str1 = str1.replace(str2,str3);
                }

                oExpr1 = baseProc.getParam(args,i++);
            }

            Result = new ScrVar(str1);

        }

        return Result;
    }
}
