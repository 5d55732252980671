/*
 * Static test commands exercise the host interface from Java: dataset variables and observations,
 * frames, macros, scalars, matrices, formats and value labels. Each public method takes its inputs
 * as positional strings in args, calls the interface, and returns an int status, 0 on success. A
 * nonzero status is either passed back from an interface call or chosen here, such as 198 or 5101.
 * The methods share no Java state and may run in any order, but the results of one show up in
 * another through the dataset, frames, macros and scalars they change. The only helper, padToCol,
 * aligns the columns of the table printed by test_data.
 */
package com.fendanex.sfi;

import java.math.BigInteger;
import java.util.Map;

/**
 * Final and package-private, holding only static members, so each command is reached through the
 * class and no instance is ever created.
 */
final class _SFI_Test {
    /**
     * Scales the parsed data in place, adds seven variables, checks missing-value detection, then
     * prints a description table and three counts. Returns the first nonzero setup code, 9 if the
     * missing check fails, or 0.
     */
    public static int test_data(String[] args) {
	 // The parsed range is inclusive at both ends because the loop uses <=, and observations that
	 // fail the parsed if condition are left untouched.
	 int nobs1 = Data.getParsedIn1();
	 int nobs2 = Data.getParsedIn2();
	 
	 // var counts positions in the parsed variable list from 1, and mapParsedVarIndex turns each
	 // into the dataset index that the get and store calls use.
	 for (int var=1; var<=Data.getParsedVarCount(); var++) {
	      int mapv = Data.mapParsedVarIndex(var);
	      for (int obs=nobs1; obs<=nobs2; obs++) {
		   if (!Data.isParsedIfTrue(obs)) continue;
		   if (Data.isVarTypeString(mapv)) {
			String sVal = Data.getStr(mapv,obs);
			Data.storeStr(mapv,obs,sVal.toLowerCase());
		   }
		   else {
			double dVal = Data.getNum(mapv,obs);
			// Missing numbers are left as they are and all others are multiplied by ten, so 2.5
			// becomes 25.0.
			if (!Data.isValueMissing(dVal)) Data.storeNum(mapv,obs,dVal*10.0);
		   }  
	      }
	 }
	 
	 int rc;
	 // Each setup call returns 0 on success, and the first nonzero code stops the method and is
	 // returned unchanged, so no later variable is added. The observation count grows by ten, so
	 // 74 observations become 84.
	 if ((rc=Data.setObsCount(Data.getObsCount()+10))!=0) return rc;
	 if ((rc=Data.addVarByte("mybyte"))!=0) return rc;
	 if ((rc=Data.addVarDouble("mydouble"))!=0) return rc;
	 if ((rc=Data.addVarFloat("myfloat"))!=0) return rc;
	 if ((rc=Data.addVarInt("myint"))!=0) return rc;
	 if ((rc=Data.addVarLong("mylong"))!=0) return rc;
	 if ((rc=Data.addVarStr("mystr",1))!=0) return rc;
	 if ((rc=Data.addVarStrL("mystrl"))!=0) return rc;
	 
	 int mybyte  = Data.getVarIndex("mybyte");
	 int mydouble  = Data.getVarIndex("mydouble");
	 int myfloat  = Data.getVarIndex("myfloat");
	 int myint  = Data.getVarIndex("myint");
	 int mylong  = Data.getVarIndex("mylong");
	 String vname = Data.makeVarName("1my$stR", false);
	 int mystr  = Data.getVarIndex("mystr");
	 int mystrl  = Data.getVarIndex("mystrl");
	 
	 // The loop runs to the new observation count, so the added rows are filled as well.
	 // Observation i gets i in every new variable, as a number or as decimal text, so row 3 gets 3
	 // and "3".
	 for (int i=1; i<=Data.getObsCount(); i++) {
	      Data.storeNum (mybyte, i, i);
	      Data.storeNum (mydouble, i, i);
	      Data.storeNum (myfloat, i, i);
	      Data.storeNum (myint, i, i);
	      Data.storeNum (mylong, i, i);
	      Data.storeStr(mystr, i, i+"");
	      Data.storeStr(mystrl, i, i+"");
	 }
	 // Only observation 1 of mybyte is overwritten, which gives the check below one missing and
	 // one non-missing value to compare.
	 Data.storeNum (mybyte, 1, Data.getMissingValue());
	 
	 // The check fails if observation 1 is not reported missing or if observation 2 is.
	 if (!Data.isValueMissing(Data.getNum(mybyte,1)) || Data.isValueMissing(Data.getNum(mybyte,2))) {
	      SFIToolkit.error("Data.isValueMissing() failed\n");
	      return(9);
	 }
	 
	 SFIToolkit.display("mybyte[1] is missing\n");
	 SFIToolkit.display("mybyte[2] is not missing\n");
	 
	 SFIToolkit.display("\nDescribing data from java...\n");
	 String mystr_label = "My String Variable";
	 Data.setVarLabel(mystr, mystr_label);
	 Data.setVarFormat(mystr, "%-6s");
	 // Lists variables from index 1 up to the index of mystrl. Each row pads the name out to
	 // column 33 and the name plus label out to column 60, so labels and formats line up.
	 for (int i=1; i<=mystrl; i++) {
	      String name = Data.getVarName(i);
	      // A six-letter name such as "mybyte" gets 27 spaces, so its label starts at column 33.
	      String padding = padToCol(name, 33);
	      String name_label = name + padding + Data.getVarLabel(i);
	      padding = padToCol(name_label, 60);
	      SFIToolkit.display(name_label + padding + Data.getVarFormat(i) + "\n");
	 }
	 SFIToolkit.display("\n");
	 SFIToolkit.display("Number of obs reported by Data.getObsCount(): "+Data.getObsCount()+"\n");
	 SFIToolkit.display("Number of variables reported by Data.getVarCount(): "+Data.getVarCount()+"\n");
	 SFIToolkit.display("Maximum length reported by Data.getMaxStrLength(): "+Data.getMaxStrLength()+"\n");
	 return 0;
    }
    
    /**
     * Allocates a frame named by args[0] and frees it at once. When allocation fails the error is
     * printed and the code is returned, and nothing is freed.
     */
    public static int dataframe_chkname(String[] args) {
	 String MyFrame = args[0];
	 int rc;
	 if ((rc=DataFrame.allocate(MyFrame)) != 0){
	      SFIToolkit.errorln("Bad name");
	      return(rc);
	 } 
	 DataFrame.free(MyFrame);
	 return(0);
    }
    
    /**
     * Allocates the same frame name twice. If the second allocation fails, its code is returned
     * after the first frame is freed. If it succeeds, only one free is made and 0 is returned.
     */
    public static int dataframe_chkname_dup(String[] args) {
	 String MyFrame = args[0];
	 int rc;
	 if ((rc=DataFrame.allocate(MyFrame)) != 0){
	      SFIToolkit.errorln("Bad name");
	      return(rc);
	 } 
	 if ((rc=DataFrame.allocate(MyFrame)) != 0) {
	      SFIToolkit.errorln("name already used");
	      DataFrame.free(MyFrame);
	      return(rc);
	 }
	 DataFrame.free(MyFrame);
	 
	 return(0);
    }
    
    /**
     * Allocates max frames named by appending 0 to max-1 to args[0], so "f" with 3 gives f0, f1
     * and f2, then frees them all. Only the last allocation's code is returned.
     */
    public static int dataframe_chkmax(String[] args) {
	 int rc=0, i;
	 String MyFrame = args[0];
	 int max = Integer.parseInt(args[1]);
	 
	 for (i=0; i < max; i++) {
	      String name = MyFrame + i ;
	      rc=DataFrame.allocate(name);
	 }
	 for (i=0; i < max; i++){
	      String name = MyFrame + i;
	      DataFrame.free(name);
	 }
	 return(rc);
    }
    
    public static int dataframe_copyNprint(String[] args) {
	 /*this function does the following things:
	 1) creates a dataframe called myframe
	 2) copies the parsed variables, including their formats
	 3) prints the created dataframe
	 4) frees it
	 */
	 String myframe = "myframe";
	 int rc;
	 // A failed allocation returns before anything is copied, so no frame is left to free.
	 if ((rc = DataFrame.allocate(myframe))!=0) return(rc);
	 int obs = Data.getObsCount();
	 // The frame is sized to the dataset's full observation count rather than the parsed range,
	 // and every observation is copied.
	 DataFrame.setObsCount(myframe, obs);
	 for(int var=1; var<=Data.getParsedVarCount(); var++) {
	      int mapv = Data.mapParsedVarIndex(var);
	      String name = Data.getVarName(mapv);
	      String fmt = Data.getVarFormat(mapv);
	      // Fixed-width strings keep their width, strL stays strL, and every other storage type
	      // becomes double in the frame.
	      if (Data.isVarTypeStr(mapv)) DataFrame.addVarStr(myframe, name, Data.getStrVarWidth(mapv));
	      else if (Data.isVarTypeStrL(mapv)) DataFrame.addVarStrL(myframe, name);
	      else DataFrame.addVarDouble(myframe, name);
	      
	      for(int i=1; i<=obs; i++) {
		   if (Data.isVarTypeString(mapv)) {
			String sVal = Data.getStr(mapv, i);
			// The frame variable is addressed by var, the parsed position, which relies on the
			// fresh frame numbering its variables from 1 in the order they were added.
			DataFrame.storeStr(myframe, var, i, sVal);
		   }
		   else {
			double dVal = Data.getNum(mapv,i);
			DataFrame.storeNum(myframe, var, i, dVal);
		   }  
	      }
	      DataFrame.setVarFormat(myframe, var, fmt);
	 }
	 
	 // Prints a tab-separated header of variable names, then one tab-separated line for each
	 // observation.
	 String row = "";
	 for(int var=1; var<=DataFrame.getVarCount(myframe); var++) {
	      String name = DataFrame.getVarName(myframe, var);
	      row += name;
	      row += "\t";
	 }
	 SFIToolkit.displayln(row);  
	 obs = DataFrame.getObsCount(myframe);
	 for(int j = 1; j<=obs; j++) {
	      row = "";
	      for(int var=1; var<=DataFrame.getVarCount(myframe); var++) {
		   if (DataFrame.isVarTypeString(myframe, var)) {
			row += DataFrame.getStr(myframe, var, j);
			row += "\t";
		   }
		   else {
			double dVal = DataFrame.getNum(myframe,var,j);
			// Missing numbers print as a dot, and others use Java's double text, so 3 prints as
			// 3.0.
			if (Data.isValueMissing(dVal)) row += ".";
			else row += dVal;  
			row +="\t";
		   }
	      }
	      SFIToolkit.displayln(row);
	 }
	 
	 SFIToolkit.displayln("");  
	 
	 // Each name is looked up again to get its index, so the printed index checks the
	 // name-to-index round trip against the loop position.
	 for(int var=1; var<=DataFrame.getVarCount(myframe); var++) {
	      row = "";
	      String name = DataFrame.getVarName(myframe, var);
	      int index = DataFrame.getVarIndex(myframe, name);
	      row += index;
	      row += "\t";
	      row += name;
	      row += "\t";
	      row += DataFrame.getVarFormat(myframe, index);
	      SFIToolkit.displayln(row);  
	 }
	 DataFrame.free(myframe);
	 return(0);
    }
    
    /**
     * Parses args[0], asks for its best storage type code, and writes the type's name into the
     * local macro named by args[1]. Codes 1 to 5 map to byte, int, long, float and double. Any
     * other code returns 198 and leaves the macro unset.
     */
    public static int checkBestType(String[] args) {
	 double d = Double.parseDouble(args[0]);
	 int type = Data.getBestType(d);
	 switch (type) {
	 case 1:
	      Macro.setLocal(args[1], "byte");
	      break;
	 case 2:
	      Macro.setLocal(args[1], "int");
	      break;
	 case 3:
	      Macro.setLocal(args[1], "long");
	      break;
	 case 4:
	      Macro.setLocal(args[1], "float");
	      break;
	 case 5:
	      Macro.setLocal(args[1], "double");
	      break;
	 default:
	      return(198);  
	 }
	 return(0);
    }
    
    /**
     * Returns col minus s.length() spaces, or an empty string when s already reaches col, so "abc"
     * with 5 gives two spaces.
     */
    private static String padToCol(String s, int col) {
	 String padding = "";
	 for (int i=s.length(); i<col; i++) padding += " ";
	 return(padding);
    }
    
    /**
     * Passes args[0] straight through as the new variable name and returns the interface's code.
     */
    public static int addvar_args(String[] args) {
	 return Data.addVarDouble(args[0]);
    }
    
    /**
     * args[1] is the string width. Non-numeric text throws NumberFormatException out of the
     * method.
     */
    public static int addsvar_args(String[] args) {
	 return Data.addVarStr(args[0], Integer.parseInt(args[1]));
    }
    
    public static int set_obs_args(String[] args) {
	 return Data.setObsCount(Integer.parseInt(args[0]));
    }
    
    /**
     * Arguments are variable index, observation and value. The value goes through
     * Integer.parseInt, so text such as "2.5" throws NumberFormatException instead of being
     * stored.
     */
    public static int store_args(String[] args) {
	 return Data.storeNum(Integer.parseInt(args[0]), Integer.parseInt(args[1]), Integer.parseInt(args[2]));
    }
    
    public static int sstore_args(String[] args) {
	 return Data.storeStr(Integer.parseInt(args[0]), Integer.parseInt(args[1]), args[2]);
    }
    
    /**
     * Arguments are variable, observation, a flag where any nonzero is true, and the expected
     * text. An exact, case-sensitive mismatch returns 198.
     */
    public static int getFormattedVal(String[] args) {
	 String s = Data.getFormattedValue(Integer.parseInt(args[0]), Integer.parseInt(args[1]), Integer.parseInt(args[2]) != 0);
	 if (!s.equals(args[3]))
	      return(198);
	 return(0);
    }
    
    /**
     * Prints the variable's format before and after setting args[1], then returns setVarFormat's
     * code. On failure, the second line shows whatever format is still in place.
     */
    public static int check_format(String[] args) {
	 int rc = 0;
	 String varname = args[0];
	 int varnum = Data.getVarIndex(args[0]);
	 SFIToolkit.display("varname: "+varname);
	 SFIToolkit.display("     format: "+Data.getVarFormat(varnum));
	 SFIToolkit.display("\n");
	 rc = Data.setVarFormat(varnum, args[1]);
	 SFIToolkit.display("varname: "+varname);
	 SFIToolkit.display("     format: "+Data.getVarFormat(varnum));
	 SFIToolkit.display("\n");
	 return rc;
    }

    /**
     * Writes args[1] to both a global and a local macro named args[0]. The global is only checked
     * for null, while the local must also equal args[1] or 5101 is returned.
     */
    public static int macro_args(String[] args) {
	 Macro.setGlobal(args[0], args[1]);
	 String macval = Macro.getGlobal(args[0]);
	 if (macval == null) {
	      SFIToolkit.error("unable to get global macro\n");
	      return(198);
	 }
	 Macro.setLocal(args[0], args[1]);
	 macval = Macro.getLocal(args[0]);
	 if (macval == null) {
	      SFIToolkit.error("unable to get local macro\n");
	      return(198);
	 }
	 if (macval.equals(args[1])) {
	      return(0);
	 }
	 SFIToolkit.error("macro match failure\n");
	 return(5101);
    }
    
    /**
     * args[0] picks the scope and args[2] is the expected value. A null or differing value returns
     * 198. Any scope other than "local" or "global" returns 0 without checking anything.
     */
    public static int macro_access(String[] args) {
	 String mac;
	 if (args[0].equals("local")) {
	      mac=Macro.getLocal(args[1]);
	      if (mac == null) {
		   SFIToolkit.error("unable to get local macro\n");
		   return(198);
	      }
	      if (!mac.equals(args[2])) {
		   SFIToolkit.error("macro value does not match\n");
		   return(198);
	      }
	 }
	 if (args[0].equals("global")) {
	      mac=Macro.getGlobal(args[1]);
	      if (mac == null || !mac.equals(args[2])) {
		   SFIToolkit.error("unable to get global macro\n");
		   return(198);
	      }
	      SFIToolkit.display("macro matched\n");
	 }
	 return(0);
    }
    
    /**
     * Double.equals compares bit patterns, so NaN matches NaN but 0.0 does not match -0.0.
     */
    public static int scalar_args(String[] args) {
	 Scalar.setValue(args[0], Double.parseDouble(args[1]));
	 Double dVal = Scalar.getValue(args[0]);
	 if (dVal == null) {
	      SFIToolkit.error("unable to get scalar\n");
	      return(198);
	 }
	 if (dVal.equals(Double.parseDouble(args[1]))) {
	      return(0);
	 }
	 SFIToolkit.error("scalar match failure\n");
	 return(5101);
    }

    /**
     * Replaces each numeric parsed variable with a width-1 string variable of the same name
     * holding its values as text, for example 5 as "5.0" and missing as "". String variables are
     * skipped.
     */
    public static int tostring(String[] args) {
	 int nobs1 = Data.getParsedIn1();
	 int nobs2 = Data.getParsedIn2();
	 
	 // Both arrays are sized for every parsed variable, but cnt counts only the numeric ones, so
	 // slots past cnt stay null and are never read.
	 String[] delvars = new String[Data.getParsedVarCount()];
	 String[] tmpvars = new String[Data.getParsedVarCount()];
	 int cnt=0;
	 for(int var=1; var<=Data.getParsedVarCount(); var++) {
	      int mapv = Data.mapParsedVarIndex(var);
	      if (Data.isVarTypeString(mapv)) continue;
	      String tempname = SFIToolkit.getTempName();
	      int rc;
	      if ((rc = Data.addVarStr(tempname, 1))!=0) return(rc);
	      int newv = Data.getVarIndex(tempname);
	      
	      for(int obs = nobs1; obs<=nobs2; obs++) {
		   double dVal = Data.getNum(mapv,obs);
		   if (!Data.isValueMissing(dVal))
			Data.storeStr(newv, obs, ""+dVal);
		   else Data.storeStr(newv, obs, "");
	      }
	      delvars[cnt] = Data.getVarName(mapv);
	      tmpvars[cnt++] = tempname;
	 }
	 // Drops and renames wait until every variable has been converted, and each one looks up its
	 // indexes by name at that point instead of reusing mapv or newv.
	 for(int i=0; i<cnt; i++) {
	      Data.dropVar(Data.getVarIndex(delvars[i]));
	      Data.renameVar(Data.getVarIndex(tmpvars[i]), delvars[i]);
	 }
	 return(0);
    }
    
    
    /**
     * Subtracts the second parsed string variable from the first as arbitrary-size integers,
     * writing the text result into a new width-10 string variable named by args[0]. For example,
     * "100" minus "58" gives "42".
     */
    public static int sub_string_vals(String[] args) {
	 int nobs1 = Data.getParsedIn1();
	 int nobs2 = Data.getParsedIn2();
	 
	 if (Data.getParsedVarCount() != 2) {
	      SFIToolkit.error("Exactly two variables must be specified\n");
	      return(198);
	 }
	 
	 if (args.length != 1) {
	      SFIToolkit.error("New variable name not specified\n");
	      return(198);
	 }
	 if (Data.addVarStr(args[0], 10)!=0){
	      SFIToolkit.error("Unable to create new variable " + args[0] + "\n");
	      return(198);
	 }
	 int mapv1 = Data.mapParsedVarIndex(1);
	 int mapv2 = Data.mapParsedVarIndex(2);
	 int resv = Data.getVarIndex(args[0]);
	 // The type check runs after the result variable has been created, and it accepts only
	 // fixed-width strings, not strL.
	 if (!(Data.isVarTypeStr(mapv1)) || !(Data.isVarTypeStr(mapv2))) {
	      SFIToolkit.error("Both variables must be strings\n");
	      return(198);
	 }
	 for (int obs=nobs1; obs<=nobs2; obs++){
	      if (!Data.isParsedIfTrue (obs)) continue;
	      try {
		   // BigInteger accepts only an optional sign and decimal digits, so text like "1.5" or ""
		   // throws NumberFormatException and that observation is skipped, keeping its initial
		   // content.
		   BigInteger b1 = new BigInteger(Data.getStr(mapv1, obs));
		   BigInteger b2 = new BigInteger(Data.getStr(mapv2, obs));
		   Data.storeStr (resv, obs, b1.subtract(b2).toString());
	      }
	      catch (NumberFormatException e) {continue;}
	 }
	 return(0);    
    }
    
    /**
     * Stores the caller's version in the local macro jversion as Double.toString text, which
     * always includes a decimal point.
     */
    public static int checkVersion(String[] args) {
	 double ver = SFIToolkit.getCallerVersion();
	 Macro.setLocal("jversion", Double.toString(ver));
	 return(0);
    }
    
    /**
     * Arguments are matrix name, 1-based row, 1-based column and the name of a scalar holding the
     * expected value. Returns 198 for a bad type, missing scalar or out-of-range index, and 5101
     * for a mismatch.
     */
    public static int mata_real(String[] args) {
	 if (args.length != 4) {
	      SFIToolkit.error("SFI_test mata real: wrong number of parameters.\n");
	      return(198);
	 }
	 double[] mat = Mata.getMataReal(args[0]);
	 int ith = Integer.parseInt(args[1]);
	 int jth = Integer.parseInt(args[2]);
	 Double dVal = Scalar.getValue(args[3]);
	 String type = Mata.getMataEltype(args[0]);
	 int cols;
	 int rows;
	 
	 if (!type.equals("real")){
	      SFIToolkit.error("SFI_test mata real: require real matrix, wrong type.\n");
	      return(198);
	 }
	 if (dVal == null) {
	      SFIToolkit.error("SFI_test mata real: unable to get target scalar value.\n");
	      return(198);
	 }
	 
	 cols = Mata.getMataCol(args[0]);
	 rows = Mata.getMataRow(args[0]);
	 if ((ith > 0 && ith <= rows) && (jth > 0 && jth <= cols)) {
	      // The array is row-major, so in a 2x3 matrix element (2,3) is at (2-1)*3+3-1 = 5.
	      double res = mat[(ith-1)*cols+jth-1];
	      if (dVal.equals(res)) {
		   return  0;
	      }
	      SFIToolkit.error("SFI_test mata real: values not match. dval="+dVal.toString()+ "res=" + Double.toString(res)+"\n");
	      return(5101);
	 }
	 SFIToolkit.error("SFI_test mata real: row/col index out of range.\n");
	 return(198);
    }
    
    /**
     * Like mata_real, but the expected value comes from the local macro named args[3], and both
     * sides are trimmed, so "  a" matches "a".
     */
    public static int mata_string(String[] args) {
	 if (args.length != 4) {
	      SFIToolkit.error("SFI_test mata string: wrong number of parameters.\n");
	      return(198);
	 }
	 String[] mat = Mata.getMataString(args[0]);
	 int ith = Integer.parseInt(args[1]);
	 int jth = Integer.parseInt(args[2]);
	 String type = Mata.getMataEltype(args[0]);
	 int cols;
	 int rows;
	 
	 if (!type.equals("string")){
	      SFIToolkit.error("SFI_test mata string: require string matrix, wrong type.\n");
	      return(198);
	 }
	 
	 cols = Mata.getMataCol(args[0]);
	 rows = Mata.getMataRow(args[0]);
	 if ((ith > 0 && ith <= rows) && (jth > 0 && jth <= cols)) {
	      String res = mat[(ith-1)*cols+jth-1];
	      String sVal = Macro.getLocalSafe(args[3]);
	      if (res.trim().equals(sVal.trim())) {
		   return  0;
	      }
	      SFIToolkit.error("SFI_test mata string: value not match.\n");
	      return(5101);
	 }
	 SFIToolkit.error("SFI_test mata string: row/col index out of range.\n");
	 return(198);
    }
    
    /**
     * args[3] and args[4] name the scalars holding the expected real and imaginary parts.
     */
    public static int mata_complex(String[] args) {
	 if (args.length != 5) {
	      SFIToolkit.error("SFI_test mata complex: wrong number of parameters.\n");
	      return(198);
	 }
	 double[] mat = Mata.getMataComp(args[0]);
	 int ith = Integer.parseInt(args[1]);
	 int jth = Integer.parseInt(args[2]);
	 Double dreal = Scalar.getValue(args[3]);
	 Double dimag = Scalar.getValue(args[4]);
	 String type = Mata.getMataEltype(args[0]);
	 int cols;
	 int rows;
	 
	 if (!type.equals("complex")){
	      SFIToolkit.error("SFI_test mata complex: require real matrix, wrong type.\n");
	      return(198);
	 }
	 if (dreal == null || dimag == null) {
	      SFIToolkit.error("SFI_test mata complex: unable to get target scalar value.\n");
	      return(198);
	 }
	 
	 cols = Mata.getMataCol(args[0]);
	 rows = Mata.getMataRow(args[0]);
	 if ((ith > 0 && ith <= rows) && (jth > 0 && jth <= cols)) {
	      // real and imaginary parts are stored interleaved
	      double real = mat[(ith-1)*2*cols+2*jth-2];
	      // Each element takes two slots, so in a 2x3 matrix element (2,3) has its real part at
	      // 6+6-2 = 10 and its imaginary part at 11.
	      double imag = mat[(ith-1)*2*cols+2*jth-1];
	      if (dreal.equals(real) && dimag.equals(imag)) {
		   return  0;
	      }
	      SFIToolkit.error("SFI_test mata complex: values not match.\n");
	      return(5101);
	 }
	 SFIToolkit.error("SFI_test mata complex: row/col index out of range.\n");
	 return(198);
    }
    
    /**
     * Bounds are checked in 1-based terms, then a single element is fetched with 0-based indexes
     * instead of the whole array.
     */
    public static int mata_real_ijth(String[] args) {
	 if (args.length != 4) {
	      SFIToolkit.error("SFI_test mata real entry: wrong number of parameters.\n");
	      return(198);
	 }
	 int ith = Integer.parseInt(args[1]);
	 int jth = Integer.parseInt(args[2]);
	 Double dVal = Scalar.getValue(args[3]);
	 String type = Mata.getMataEltype(args[0]);
	 int cols;
	 int rows;
	 
	 if (!type.equals("real")){
	      SFIToolkit.error("SFI_test mata real entry: require real matrix, wrong type.\n");
	      return(198);
	 }
	 if (dVal == null) {
	      SFIToolkit.error("SFI_test mata real entry: unable to get target scalar value.\n");
	      return(198);
	 }
	 
	 cols = Mata.getMataCol(args[0]);
	 rows = Mata.getMataRow(args[0]);
	 if ((ith > 0 && ith <= rows) && (jth > 0 && jth <= cols)) {
	      double res = Mata.getMataRealAt(args[0], ith-1, jth-1);
	      if (dVal.equals(res)) {
		   return  0;
	      }
	      SFIToolkit.error("SFI_test mata real entry: values not match.\n");
	      return(5101);
	 }
	 SFIToolkit.error("SFI_test mata real entry: row/col index out of range.\n");
	 return(198);
    }
    
    /**
     * Fetches one string element with 0-based indexes and compares it to the local macro after
     * trimming both sides.
     */
    public static int mata_string_ijth(String[] args) {
	 if (args.length != 4) {
	      SFIToolkit.error("SFI_test mata string entry: wrong number of parameters.\n");
	      return(198);
	 }
	 int ith = Integer.parseInt(args[1]);
	 int jth = Integer.parseInt(args[2]);
	 String type = Mata.getMataEltype(args[0]);
	 int cols;
	 int rows;
	 
	 if (!type.equals("string")){
	      SFIToolkit.error("SFI_test mata string entry: require string matrix, wrong type.\n");
	      return(198);
	 }
	 
	 cols = Mata.getMataCol(args[0]);
	 rows = Mata.getMataRow(args[0]);
	 if ((ith > 0 && ith <= rows) && (jth > 0 && jth <= cols)) {
	      String res = Mata.getMataStringAt(args[0], ith-1, jth-1);
	      String sVal = Macro.getLocalSafe(args[3]);
	      if (res.trim().equals(sVal.trim())) {
		   return  0;
	      }
	      SFIToolkit.error("SFI_test mata string entry: value not match. " + "sVal=" + sVal + " res=" + res +"\n");
	      return(5101);
	 }
	 SFIToolkit.error("SFI_test mata string entry: row/col index out of range.\n");
	 return(198);
    }
    
    public static int mata_complex_ijth(String[] args) {
	 if (args.length != 5) {
	      SFIToolkit.error("SFI_test mata complex entry: wrong number of parameters.\n");
	      return(198);
	 }
	 int ith = Integer.parseInt(args[1]);
	 int jth = Integer.parseInt(args[2]);
	 Double dreal = Scalar.getValue(args[3]);
	 Double dimag = Scalar.getValue(args[4]);
	 String type = Mata.getMataEltype(args[0]);
	 int cols;
	 int rows;
	 
	 if (!type.equals("complex")){
	      SFIToolkit.error("SFI_test mata complex entry: require real matrix, wrong type.\n");
	      return(198);
	 }
	 if (dreal == null || dimag == null) {
	      SFIToolkit.error("SFI_test mata complex entry: unable to get target scalar value.\n");
	      return(198);
	 }
	 
	 cols = Mata.getMataCol(args[0]);
	 rows = Mata.getMataRow(args[0]);
	 if ((ith > 0 && ith <= rows) && (jth > 0 && jth <= cols)) {
	      // The call is expected to return exactly two values, real then imaginary, and any other
	      // length returns 198.
	      double[] mat = Mata.getMataCompAt(args[0], ith-1, jth-1);
	      if (mat.length != 2) {
		   SFIToolkit.error("SFI_test mata complex entry: result array wrong size.\n");
		   return(198);
	      }
	      if (dreal.equals(mat[0]) && dimag.equals(mat[1])) {
		   return  0;
	      }
	      SFIToolkit.error("SFI_test mata complex entry: values not match.\n");
	      return(5101);
	 }
	 SFIToolkit.error("SFI_test mata complex entry: row/col index out of range.\n");
	 return(198);
    }
    
    /**
     * Uses the same row-major arithmetic as mata_real, with no element-type check, and reports the
     * matrix size and the requested indexes when out of range.
     */
    public static int matrix_val(String[] args) {
	 
	 if (args.length != 4) {
	      SFIToolkit.error("SFI_test matrix: wrong number of parameters " + Integer.toString(args.length) + "," + args[0] +".\n");
	      return(198);
	 }
	 double[] mat = Matrix.getMatrix(args[0]);
	 int ith = Integer.parseInt(args[1]);
	 int jth = Integer.parseInt(args[2]);
	 Double dVal = Scalar.getValue(args[3]);
	 int cols;
	 int rows;
	 
	 if (dVal == null) {
	      SFIToolkit.error("SFI_test matrix: unable to get target scalar value.\n");
	      return(198);
	 }
	 
	 cols = Matrix.getMatrixCol(args[0]);
	 rows = Matrix.getMatrixRow(args[0]);
	 if ((ith > 0 && ith <= rows) && (jth > 0 && jth <= cols)) {
	      double res = mat[(ith-1)*cols+jth-1];
	      if (dVal.equals(res)) {
		   return  0;
	      }
	      SFIToolkit.error("SFI_test matrix: values not match. dval="+dVal.toString()+ "res=" + Double.toString(res)+"\n");
	      return(5101);
	 }
	 SFIToolkit.error("SFI_test matrix: row/col index out of range. " + "(row, col)=(" + Integer.toString(rows) + ","+ Integer.toString(cols) + ")" + ", (i, j)="+ Integer.toString(ith)+","+Integer.toString(jth)+")\n");
	 return(198);
    }
    
    /**
     * args[1] is a 1-based row, so row 1 reads names[0]. The name is compared, trimmed, to the
     * local macro named args[2].
     */
    public static int matrix_rowname(String[] args) {
	 if (args.length != 3) {
	      SFIToolkit.error("SFI_test matrix rowname: wrong number of parameters.\n");
	      return(198);
	 }
	 String[] names = Matrix.getMatrixRowNames(args[0]);
	 int ith = Integer.parseInt(args[1]);
	 int rows;
	 
	 rows = Matrix.getMatrixRow(args[0]);
	 if (ith > 0 && ith <= rows) {
	      String res = names[ith-1] ;
	      String sVal = Macro.getLocalSafe(args[2]);
	      if (sVal.trim().equals(res.trim())) {
		   return  0;
	      }
	      SFIToolkit.error("SFI_test matrix rowname: values not match. " + "sVal=" + sVal + "res=" + res +"\n");
	      return(5101);
	 }
	 SFIToolkit.error("SFI_test matrix rowname: row/col index out of range.\n");
	 return(198);
    }
    
    /**
     * Same check as matrix_rowname, but for column names and bounded by the column count.
     */
    public static int matrix_colname(String[] args) {
	 
	 if (args.length != 3) {
	      SFIToolkit.error("SFI_test matrix colname: wrong number of parameters.\n");
	      return(198);
	 }
	 String[] names = Matrix.getMatrixColNames(args[0]);
	 int ith = Integer.parseInt(args[1]);
	 int cols;
	 
	 cols = Matrix.getMatrixCol(args[0]);
	 if (ith > 0 && ith <= cols) {
	      String res = names[ith-1] ;
	      String sVal = Macro.getLocalSafe(args[2]);
	      if (sVal.trim().equals(res.trim())) {
		   return  0;
	      }
	      SFIToolkit.error("SFI_test matrix colname: values not match. " + "sVal=" + sVal + "res=" + res +"\n");
	      return(5101);
	 }
	 SFIToolkit.error("SFI_test matrix colname: row/col index out of range.\n");
	 return(198);
    }
    
    /**
     * Prints args[0] formatted with the format in args[1] and always returns 0.
     */
    public static int test_format(String[] args) {
	 double d = Double.parseDouble(args[0]);
	 String format = args[1];
	 String s = SFIToolkit.formatValue(d, format);
	 SFIToolkit.display(s+"\n");
	 return 0;  
    }
    
    /**
     * Prints each value label name on its own line.
     */
    public static int vlabel_list_names(String[] args) {
	 String[] names = ValueLabel.getNames();
	 for (int i=0; i<names.length; i++) SFIToolkit.display(names[i]+"\n");
	 return(0);
    }
    
    /**
     * Values and labels are fetched separately and paired by position. The local labellist joins
     * the pairs with two spaces, such as "1:low  2:high", and a null values array leaves it empty.
     */
    public static int vlabel_list_values(String[] args) {
	 String name = args[0];
	 int[] values = ValueLabel.getValues(name);
	 String[] labels = ValueLabel.getLabels(name);
	 String mylist = "";
	 if (values != null) {
	      for (int i=0; i<values.length; i++) {
		   if (i != 0) mylist+="  ";
		   mylist += values[i]+":"+labels[i];
		   SFIToolkit.display(values[i]+":"+labels[i]+"\n");
	      }
	 }
	 Macro.setLocal("labellist", mylist);
	 return(0);  
    }
    
    /**
     * Lists all names after the create attempt whether or not it succeeded, then returns the
     * create code.
     */
    public static int vlabel_create(String[] args) {
	 int rc = ValueLabel.createLabel(args[0]);
	 vlabel_list_names(null);
	 return(rc);  
    }
    
    /**
     * The result of removeLabel is ignored, and 0 is always returned.
     */
    public static int vlabel_remove(String[] args) {
	 ValueLabel.removeLabel(args[0]);
	 return(0);  
    }
    
    public static int vlabel_setval(String[] args) {
	 int rc = ValueLabel.setLabelValue(args[0], Integer.parseInt(args[1]), args[2]);
	 return(rc);  
    }
    
    public static int vlabel_remval(String[] args) {
	 int rc = ValueLabel.removeLabelValue(args[0], Integer.parseInt(args[1]));
	 return(rc);  
    }
    
    /**
     * args[0] is a variable index. A null label returns 111 and leaves the local varlab unchanged.
     */
    public static int vlabel_getvarlabel(String[] args) {
	 String label = ValueLabel.getVarValueLabel(Integer.parseInt(args[0]));
	 if (label == null) return(111);
	 Macro.setLocal("varlab", label);
	 return 0;  
    }
    
    public static int vlabel_setvarlabel(String[] args) {
	 int rc = ValueLabel.setVarValueLabel(Integer.parseInt(args[0]), args[1]);
	 return(rc);  
    }
    
    /**
     * Looks up the integer in args[1] in the label named by args[0]. A value with no label stores
     * an empty string in the local named by args[2].
     */
    public static int vlabel_map(String[] args) {
	 Map<Integer, String> m = ValueLabel.getValueLabels(args[0]);
	 String s = m.get(Integer.parseInt(args[1]));
	 if (s == null) s = "";
	 Macro.setLocal(args[2], s);
	 return 0;  
    }
    
    /**
     * Stores the working directory in the local macro named by args[0].
     */
    public static int get_working_dir(String[] args) {
	 Macro.setLocal(args[0], SFIToolkit.getWorkingDir());
	 return 0;
    }

    public static int vlabel_list_values2(String[] args) {
	 String name = args[0];
	 int[] values = ValueLabel.getValues(name);
	 // A name with no value label lists nothing, as in vlabel_list_values.
	 if (values == null) return(0);
	 for (int i = 0; i < values.length; i++) {
	      // Each label is fetched by name and value rather than from a parallel array, which
	      // checks the single-value lookup against the values list.
	      SFIToolkit.display(values[i] + ":" + ValueLabel.getLabel(name, values[i]) + "\n");
	 }
	 return(0);
    }
}
