/*
 * Translates a small Java-like source language into an assembly text file, using a
 * recursive-descent parser that writes instructions as it reads tokens, with no tree in between.
 * init sets up the tokenizer and the output, reads one token ahead into the token field, and then
 * the Get methods descend from program to procedure, statement, expression and factor. Each Get
 * method consumes the tokens it recognises and leaves the next one in token. Expression results
 * pass between levels through numbered ExpS cells chosen by the column argument m, and the shared
 * nextL counter hands out fresh label numbers so nested constructs never reuse one. Procedure
 * calls save the caller's frame and the ExpS cells on a runtime stack so recursion keeps its
 * values, and CompleteCode marks where that stack begins and closes the files.
 */
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StreamTokenizer;

/**
 * All parser state lives in instance fields shared by every Get method, so a Compiler is set up by
 * init for one source file and the fields carry their values from one grammar method to the next.
 */
public class Compiler {

    ///Global Variables
    StreamTokenizer code;
    /**
     * Reader over the source file that feeds the tokenizer; CompleteCode closes it.
     */
    FileReader rd;
    /**
     * One-token lookahead: the value returned by the last code.nextToken(), either a
     * StreamTokenizer TT_ constant or the character itself for ordinary characters such as '(' or
     * '+'. Each Get method starts with its first token here and leaves the token after its
     * construct.
     */
    int  token;
    /**
     * Next unused label number, printed as L%03d. Every construct that needs jump targets takes
     * its numbers from here and advances it before any nested construct can, which keeps labels
     * unique across the whole output; it starts at 0.
     */
    int  nextL;
    /**
     * Underlying file for fps; CompleteCode closes it once all output is written.
     */
    FileOutputStream fileOutputStream;
    /**
     * Every line of generated assembly goes through this stream; a label is written with "%s," and
     * its instruction follows on the same line after an indent string.
     */
    PrintStream fps;
    /**
     * When true, nextToken echoes each consumed token to standard output, tagged with the calling
     * method's name.
     */
    boolean debug = true;
    /**
     * Chooses how output statements compile: when true, strings are emitted and numbers go through
     * PrintDec; when false, strings are skipped and numbers use the raw Output instruction.
     */
    boolean ascii = true;
    /**
     * Indent strings by nesting level r. Only levels 0..63 exist, so every r used as an index must
     * stay below 64; every grammar level adds one to r.
     */
    String[] ss = new String[64];
    /**
     * Name of the procedure being compiled. It suffixes local variable names and builds the B_,
     * J_, E_, L_ and S_ frame labels, and it stays "globalVars" until the first procedure header
     * is read.
     */
    String procedureName = "globalVars";
    
    /**
     * Compiles args[0].jj to args[0].mas; the optional args[1] and args[2] are "true" or "false"
     * for ascii and debug output, and keep the fields' values where absent.
     */
    public static void main(String[] args) throws IOException
    {
        // A fresh instance is created first so its field defaults can supply the fallback flags;
        // with no arguments at all, args[0] throws ArrayIndexOutOfBoundsException.
        Compiler compiler = new Compiler();
        compiler.init(args[0], args.length > 1 ? Boolean.parseBoolean(args[1]) : compiler.ascii,
                args.length > 2 ? Boolean.parseBoolean(args[2]) : compiler.debug);
    }
    
    /**
     * The order matters: HandleFiles creates the tokenizer and output stream, the first nextToken
     * fills the lookahead that GetProgram expects, and CompleteCode must come last because it
     * writes the stack marker and closes both files.
     */
    public void init(String fileName, boolean asciiOutput, boolean debugOutput) throws IOException
    {
        ascii = asciiOutput;
        debug = debugOutput;
        
        HandleFiles(fileName);
        
        // Reads the first token without checking it; every grammar method relies on token already
        // holding the current token.
        nextToken("Main",' ');
        GetProgram(0);
        CompleteCode();
    }
            
    ///GRAMMAR                        
    public void GetProgram(int r) throws IOException
    {
          // The top level is a run of words: "static" starts a block of global declarations and
          // "public" starts a procedure, while any other token, including end of file, ends the
          // program. Example: static int X; public static void main(...) {...} emits the cell for
          // X first, then main.
          while(token == StreamTokenizer.TT_WORD){
            if(code.sval.equals("static")){
               // GetListVarDec consumes every consecutive static declaration, so one banner covers
               // all of them.
               GetListVarDec(r, true);
            }                
            else if(code.sval.equals("public")){            
               GetProcedure(r);
            }
            else{
                break;
            }
          }
    }
    //public static void
    public void GetProcedure(int r) throws IOException
    {
         // Reads the header public static <type> <name>(; the return type word is passed over by
         // nextToken without being checked, so void and int are both accepted there.
         nextTokenCheckString("GetProgram","public");
         nextTokenCheckString("GetProgram","static");
         nextToken("GetProgram",'v');
         if(token!=StreamTokenizer.TT_WORD){
             System.out.format( "* Error: GetListVarDec: Expected ProcedureName");
         }
         // Set before any label or local name is generated, because GlobalLocalVar and the frame
         // labels read it.
         procedureName = code.sval;
         nextToken("GetProgram",'p');

          fps.format( "%n/**********************************************************************%n");
          fps.format( "/** %s %n", procedureName);
          fps.format( "/**********************************************************************%n%n");


         // Frame layout: B_name, then J_name, whose cell JnS fills with the return address, then
         // the parameter and local cells, then E_name. The span between B_ and E_ is what
         // PushOnStack saves on a call, so the return address and all locals survive a recursive
         // call.
         fps.format("%s,",    "B_"+procedureName);
         fps.format(ss[r] + "JnS %s       /Mark the beginning of the data to copy to recursive stack %n", "B_"+procedureName);
         fps.format(ss[r] + "             /and contains its own address %n");
          
         fps.format("%s,",    "J_"+procedureName);
         fps.format(ss[r] + "Hex 0        /Beginning of procedure. %n");
         
         fps.format(ss[r] + "             /JnS store here the address to Jump back to %n");
         fps.format(ss[r] + "             /Note this too needs to be copied to the recursive stack %n%n");
         
         nextTokenCheck("GetProgram",'(');
        // "String[] args" or an empty list means no parameters; any other list is read by
        // GetListVarInputDec.
        if (token == StreamTokenizer.TT_WORD && code.sval.equals("String")) {
            
            nextTokenCheckString("GetProgram","String");// handle no var inputs
            nextTokenCheck("GetProgram",'[');
            nextTokenCheck("GetProgram",']');
            nextTokenCheckString("GetProgram","args");   
            
        }
        else if(token != ')'){
            // Parameters are written before the locals, so their cells also fall inside the saved
            // frame.
            GetListVarInputDec(r+1);   
       } 

         nextTokenCheck("GetProgram",')');

         nextTokenCheck("GetProgram",'{');

         // Called even when no int declarations follow, because it always emits the Jump S_name
         // and the E_, L_ and S_ cells that the frame copy depends on.
         GetListVarDec(r+1, false);  
         GetListCode(r+1);   
         
         nextTokenCheck("GetProgram",'}');
         
         // Emitted after the body, so execution that reaches the end of a procedure without a
         // return halts the machine.
         fps.format(ss[r] + "Halt %n");
             
    }

    /**
     * Reads the comma-separated int parameters, and for each one emits a cell plus code, run at
     * procedure entry, that copies input<i> into it. Example: (int n, int k) in procedure f gives
     * cells n_f and k_f, loaded from input0 and input1, and uses two label numbers from nextL.
     */
    public void GetListVarInputDec(int r) throws IOException
    {   
        fps.format(ss[r] + "/GetListVarInputDec: int VarName %n");

        // The loop bound caps parameters at 16 (input0 through inputf); the loop stops early when
        // the token after a name is not a comma.
        for(int i=0;i<16;i++){
         
         nextTokenCheckString("GetListVarDec","int");
         if (token != StreamTokenizer.TT_WORD) { 
            System.out.format("* Error: GetListVarDec: Expected string");
         }
         String varName = code.sval;
         varName = GlobalLocalVar(varName);     
         nextToken("GetListVarDec",'v');   

         // Each parameter cell sits in the instruction stream, so a Jump to the label after it
         // keeps the data word from being executed; that label then starts the copy-in code.
         fps.format(ss[r] + "Jump L%03d    /Jump over data %n", nextL);
         fps.format("%s,",    varName);
         fps.format(ss[r] + "Dec 0 %n");
         fps.format("L%03d,", nextL);
         fps.format(ss[r] + "Load input%x  /Copy in input %n", i);
         fps.format(ss[r] + "Store %s %n", varName);
         nextL++;

         if(token!=',')
            break;

         nextTokenCheck("GetListVarDec",',');   

        }

    }
    /////////////
    ///LISTVARDECS
    public void GetListVarDec(int r, boolean isGlobal) throws IOException
    {   
        int arraySize = 0;
        int initialValue = 0;
        // Globals are written where they appear in the output, under a banner. Locals open with a
        // Jump to S_name, so execution skips the data cells and the marker cells and lands on the
        // frame-length code.
        if(isGlobal){
                fps.format( "%n/**********************************************************************%n");
                fps.format( "/** Global Variable Declarations %n");
                fps.format( "/**********************************************************************%n%n");          
        }   
        else{
            fps.format(ss[r] + "/GetListVarDec: int VarName %n");
            fps.format(ss[r] + "Jump %s   /Jump over data %n", "S_"+procedureName);
        }
        
        // Continues while the lookahead is the word static or int, handling one declaration per
        // pass, and ends at the first statement word.
        while(token == StreamTokenizer.TT_WORD && (code.sval.equals("static") || code.sval.equals("int"))){

            
        // Globals must carry the static prefix; locals start directly with int.
        if (isGlobal){
            nextTokenCheckString("GetListVarDec","static");
        }

            nextTokenCheckString("GetListVarDec","int");
            boolean isArray = false;
            // int[] name = new int[N]; is the only array form, and its size must be a number
            // literal.
            if(token == '['){ //array declaration
                isArray = true;
                nextTokenCheck("GetListVarDec",'[');
                nextTokenCheck("GetListVarDec",']');
            }
            
            if (token != StreamTokenizer.TT_WORD) {   
                System.out.format("* Error: GetListVarDec: Expected string");
            }
            String varName = code.sval;
            nextToken("GetListVarDec",'v');     
            
            //check array vs word
            if (!isArray) {
                // A scalar may have a number literal as its initializer and otherwise starts at 0.
                // Example: int x = 5; gives Dec 005 and int y; gives Dec 000.
                if(token == '=')
                {
                     nextTokenCheck("GetListVarDec",'=');
                     if (token != StreamTokenizer.TT_NUMBER) {
                         System.out.format("* Error: GetListVarDec: Expected an integer");
                     }                           
                     // The tokenizer returns numbers as double, so the value is truncated to int
                     // here; a literal such as 2.7 becomes 2.
                     initialValue = (int)code.nval;
                     nextToken("GetListVarDec",'i');                      
                }
                else {
                     initialValue = 0;               
                }
            } 
            
            else 
            {
                 nextTokenCheck("GetListVarDec",'=');
                    nextTokenCheckString("GetListVarDec","new");
                    nextTokenCheckString("GetListVarDec","int");
                    nextTokenCheck("GetListVarDec",'[');
                    if (token != StreamTokenizer.TT_NUMBER){
                        System.out.format("* Error: GetListVarDec: Expected an integer");
                    }
                    arraySize = (int)code.nval;
                    nextToken("GetListVarDec",'i');
                    nextTokenCheck("GetListVarDec",']');
            }
            nextTokenCheck("GetListVarDec",';');
            
            //some error checking 
            if(isGlobal && (varName.charAt(0)<'A' || varName.charAt(0)>'Z') ){
                System.out.format("* Error: GetListVarDec: Global variable must start with a capital letter");									           
            }
            if(!isGlobal && (varName.charAt(0)<'a' || varName.charAt(0)>'z') ){
                System.out.format("* Error: GetListVarDec: Local variable must start with a small letter");									           
            }
                    
            //make name for memory cell
            if(!isGlobal){
                    // Locals get the procedure suffix so two procedures may use the same local
                    // name without clashing labels; for example, i in fib becomes i_fib.
                    varName = GlobalLocalVar(varName);
            }
            
            //write to file
            if(!isArray){
                
                fps.format("%s,",    varName);
                fps.format(ss[r] + "Dec %03d %n", initialValue);
                       
            }
            
            else{
                  
                fps.format("%s,",    varName);
                // The array's named cell holds a JnS word pointing at its first element, so
                // loading the name yields the address of a[0]. Size n emits one labelled cell plus
                // n-1 more, so sizes 0 and 1 both emit one cell. Element cells use ss[r+1], so r
                // may be at most 62 here.
                fps.format(ss[r]  + "JnS L%03d    /Address of %s[0] %n",   nextL, varName);                
                      
                fps.format("L%03d,", nextL);                
                fps.format(ss[r+1] + "Hex 0     /Memory cell for %s[0] %n",  varName);

                nextL++;

                // Element cells after the first are unlabelled and reached only by address
                // arithmetic from the labelled first cell. Example: size 4 emits the labelled cell
                // plus three more Hex 0 lines.
                for ( int i=1;i<=(arraySize-1);i++){
                    fps.format(ss[r+1] + "Hex 0 %n");
                }                        
            }
         }
    

        // Closes the local frame: E_name marks the end, L_name holds the frame length, and the
        // S_name code computes L = E - B - 1 at run time, counting the cells strictly between the
        // two markers. Example: markers at 100 and 120 give a length of 19. ss[r-1] needs r of at
        // least 1, which holds because procedures pass r+1.
        if(!isGlobal){
                fps.format("%s,",    "E_"+procedureName);
                fps.format(ss[r-1] + "JnS %s        /Mark the end of the ListVarDec and contains its own address %n", "E_"+procedureName);
                
                fps.format("%s,",    "L_"+procedureName);
                fps.format(ss[r-1] + "Hex 0         /Lenght of the ListVarDec %n");

                fps.format("%s,",    "S_"+procedureName);
                fps.format(ss[r] + "Load %s         /Address one after ListVarDec %n", "E_"+procedureName);
                fps.format(ss[r] + "Subt %s         /Address one before ListVarDec %n","B_"+procedureName);
                fps.format(ss[r] + "Subt One        /Lenght of ListVarDec %n");
                fps.format(ss[r] + "Store %s %n", "L_"+procedureName);

                fps.format(ss[r] + "%n/Beginning of Code %n" );        
       }
            
        }
    //////////////

       ///////////
       ///Block
       ///////////       
       public void GetBlockCode(int r) throws IOException
       {
           // A brace starts a statement list closed by the matching brace; anything else is a
           // single statement, so if and while bodies accept both forms.
           if (token == '{'){
              nextToken("GetBlockCode",'{');
              GetListCode(r);  
              nextTokenCheck("GetBlockCode",'}');
          }

          else{
             GetLineCode(r);
          }

       }    
        

       /////////////
       ///LISTCODE
       /////////////
       public void GetListCode(int r) throws IOException
       {
          // Statements always begin with a word, so the list ends at the first non-word token,
          // normally the closing brace, which the caller then checks.
          while(token == StreamTokenizer.TT_WORD){
               GetLineCode(r); 
         }

       }

	   ////////////////
	   ///LineCode
       ////////////////
       public void GetLineCode(int r) throws IOException
       {
          // Dispatches on the statement's first word, still held in token; each branch parses one
          // indent level deeper.
          if (code.sval.equals("if")) {
               GetIfStatement(r+1);
          } 

          else if(code.sval.equals("while")) {
               GetWhileStatement(r+1);
          }
          else if(code.sval.equals("return")) {
               GetReturn(r+1);
          }
          else if(code.sval.equals("System.out.print") || code.sval.equals("System.out.println")) {
               GetOutPut(r+1);
          }
          else if(code.sval.equals("int")) {
               System.out.format("* Error: GetLineCode: All variable declarations must be at the top of procedure - Sorry");
          }
          else{
              //assignment or procedure call
              String varName = code.sval;
              // The name is consumed before deciding, since only the token after it tells an array
              // store, a call and a scalar assignment apart.
              nextToken("GetAssignment",'v'); 	                 			

              if(token == '[') {
                  GetAssignmenta(r+1, varName);
              }
              else if(token == '('){ //call a procedure 
                  // A call used as a statement evaluates in column 0, and the result it leaves in
                  // ExpS0 is not used.
                  GetProcedureCall(0, r+1, varName);
                  nextTokenCheck("GetProcedureCall",';');
              }                
              else{
                  GetAssignmentv(r+1, varName);
              }
          }
       }
        

        ///////////////
        ///AssignmentV
        ///////////////       
        public void GetAssignmentv(int r, String varName) throws IOException
        {

         fps.format(ss[r]+"/GetAssignmentv: %s = Exp;%n", varName);
         // The value is computed into ExpS0 by GetExp(0, ...) and then copied into the variable;
         // the name is resolved after the first trace comment, so that comment shows the source
         // name and the second shows the suffixed cell name.
         varName = GlobalLocalVar(varName);        
         nextTokenCheck("GetAssignmentv",'=');
		 GetExp(0, r+1);

         //print code
         fps.format(ss[r]+"/GetAssignmentv: %s = ExpS0;%n", varName);            
         fps.format(ss[r]+"Load ExpS0%n");
         fps.format(ss[r]+"Store %s%n", varName);

         nextTokenCheck("GetAssignmentv",';');					
        
        }
        
        /////////////////////////
        //////ASSIGMENTA
        ////////////////////////
        public void GetAssignmenta(int r, String varName) throws IOException
        {

         fps.format(ss[r]+"/GetAssignmenta: a[Exp] = Exp;%n");
         // The index goes to ExpS0 and the value to ExpS1, and StoreInArray is then entered with
         // the array's base address in the accumulator. The value uses column 1 so it cannot
         // overwrite the index in column 0. Example: a[i+1] = 7 leaves i+1 in ExpS0 and 7 in
         // ExpS1.
         varName = GlobalLocalVar(varName);          
         nextTokenCheck("GetAssigmenta",'[');
         GetExp(0, r+1);
                     
         nextTokenCheck("GetAssignmenta",']');	
         nextTokenCheck("GetAssignmenta",'=');	
         GetExp(1, r+1); 
         
         //print code
         fps.format(ss[r]+"/GetAssignment: a[ExpS0] = ExpS1;%n");	 			 					
         fps.format(ss[r]+"Load %s %n", varName);                                   
         fps.format(ss[r]+"JnS StoreInArray%n");

         nextTokenCheck("GetAssignmenta",';');					
        
        }        
        
        
        //////////////////////////
        //////Global versus local
        //////////////////////////
        
        public String GlobalLocalVar(String varName) {
        
            // Only a lowercase first letter marks a local, which gets _procedureName appended;
            // names starting with anything else, such as uppercase globals, pass through
            // unchanged. Example: in procedure main, count becomes count_main and Total stays
            // Total.
            if(varName.charAt(0)>='a' && varName.charAt(0)<='z'){
                varName = varName.concat("_" + procedureName);
            }
            
            return varName;
        }
        
        
        ///////
        ////GETEXP
        ///////        
        
        public void GetExp(int m, int r) throws IOException
        {
              
        //print code
        fps.format(ss[r]+"/GetExp: ExpS%x = Exp = Term + ... + Term;%n", m);           
        //Load Exps & add/subtract                      
        
        //do any multiplication and find first term
        GetTerm(m, r+1);
        
        // Left-associative sum: the first term stays in column m, each later term is evaluated
        // into column m+1 and then folded into m. Example: a - b + c with m = 0 computes ExpS0 =
        // a, ExpS1 = b, ExpS0 = a - b, then ExpS1 = c, ExpS0 = (a - b) + c.
        while(token == '+' || token == '-')  
        //recall m = 0 for first col and m+1 for second col, etc.
        {
                 // Saved before nextToken replaces token with the first token of the next term.
                 int op = token;
                 
        //print code
        fps.format(ss[r]+"/GetExp: ExpS%x = next term;%n",(m+1));	 
                 nextToken("GetExp",'+');
                 GetTerm(m+1, r+1);
                 //load the exp in col m and add or subtract the exp in col m+1
                 //said differently store the result in col m
                 if( (op == '+')) {
                     fps.format(ss[r]+"/GetExp: ExpS%x = ExpS%x + ExpS%x %n",m, m, m+1);
                     fps.format(ss[r]+"Load ExpS%x %n",m);
                     fps.format(ss[r]+"Add ExpS%x %n",m+1);
                 }
                 else{                    
                     fps.format(ss[r]+"/GetExp: ExpS%x = ExpS%x - ExpS%x %n",m, m, m+1);
                     fps.format(ss[r]+"Load ExpS%x %n",m);
                     fps.format(ss[r]+"Subt ExpS%x %n",m+1);
                 }
                
                 fps.format(ss[r]+"Store ExpS%x %n",m);

        }
    }            
            
        ///////
        ////GETTERM
        ///////        
      public void GetTerm(int m, int r) throws IOException
        {                 
        //print code
        fps.format(ss[r]+"/GetTerm: ExpS%x = Term = Fact * ... * Fact;%n", m);           
        //dealing with * and /
        
        GetFact(m, r+1);    //First factor loaded in  a place for m and m+1 which might be loaded later
        
        // Same folding as GetExp, but for * and / through the Mult and Div subroutines: the
        // operands are written to Mx and My and the result is read back from Mz. Because terms
        // bind tighter, a + b * c evaluates b * c in columns 1 and 2, leaving it in column 1
        // before GetExp adds it to column 0.
        while(token == '*' || token == '/')   
        {

                 int op = token;

        //print code
        fps.format(ss[r]+"/GetTerm: ExpS%x = next Fact;%n",(m+1));	 

                 //Load the product or quotient into the lowest col m
                 nextToken("GetTerm",'*');
                 GetFact(m+1, r+1);
                 //load the exp in col m and multiply or divide the exp in col m+1
                 //said differently store the result in col m
                 if( (op == '*')) {
                     fps.format(ss[r]+"/GetTerm: ExpS%x = ExpS%x * ExpS%x %n",m, m, m+1);
                     fps.format(ss[r]+"Load ExpS%x %n",m);
                     fps.format(ss[r]+"Store Mx %n");
                     fps.format(ss[r]+"Load ExpS%x %n",m+1);
                     fps.format(ss[r]+"Store My %n");
                     fps.format(ss[r]+"JnS Mult %n");
                     fps.format(ss[r]+"Load Mz %n");
                     fps.format(ss[r]+"Store ExpS%x %n",m);
                   }
                 else{                    
                     fps.format(ss[r]+"/GetTerm: ExpS%x = ExpS%x / ExpS%x %n",m, m, m+1);
                     fps.format(ss[r]+"Load ExpS%x %n",m);
                     fps.format(ss[r]+"Store Mx %n");
                     fps.format(ss[r]+"Load ExpS%x %n",m+1);
                     fps.format(ss[r]+"Store My %n");
                     fps.format(ss[r]+"JnS Div %n");
                     fps.format(ss[r]+"Load Mz %n");
                     fps.format(ss[r]+"Store ExpS%x %n",m);
                 }


                 fps.format(ss[r]+"Store ExpS%x %n",m);

        }
        
        }
      
      public void GetFact(int m, int r) throws IOException
        { 
          // Chooses the factor form from the lookahead: a word is input, an array element, a call
          // or a variable; a number is a constant; '(' is a parenthesised expression. Each form
          // leaves its value in ExpS m.
          switch(token){
              case StreamTokenizer.TT_WORD:

                  // in.nextInt arrives as a single word because the default tokenizer settings let
                  // '.' continue a word, the same way System.out.print does.
                  if (code.sval.equals("in.nextInt")){
                    GetFactInput( m,  r);
                  }
                  else{                  
                      // The name is consumed first so the next token can tell a[...], f(...) and a
                      // plain variable apart.
                      String varName = code.sval;
                      nextToken("GetAssignment",'v'); 
                      if(token == '['){
                          GetFactArray( m,  r, varName);
                      }
                      else if(token == '('){ 
                          GetProcedureCall(m, r, varName);
                      }                
                      else{
                          GetFactVar( m,  r, varName);
                      }
                  }
                      
                    break;
                    
                case StreamTokenizer.TT_NUMBER:

                    GetFactInt( m,  r);
                    break;
                    
                case '(':
                    GetFactExp( m,  r);
                    break;
                    
                default:
                    // Any other token goes to nextTokenCheck, whose mismatch path reports it.
                    nextTokenCheck("GetFact",'F');
                    break;
              }
        
        }
    
    public void GetFactInt(int m, int r) throws IOException
        {
            fps.format(ss[r]+"/GetFactInt: ExpS%x = %d; %n", m, (int)code.nval);
              // 0 and 1 use Clear and the One constant; any other value becomes an inline data
              // word that is jumped over and takes two label numbers. Example: 42 with nextL = 7
              // emits Jump L008, L007 holding Dec 42, L008 loading L007, and leaves nextL at 9.
              switch((int)code.nval){
                  case 0:
                      fps.format(ss[r]+ "Clear %n");
                      break;
                      
                  case 1:
                      fps.format(ss[r]+ "Load One %n");
                      break;
                      
                  default:
                      fps.format(ss[r] + "Jump L%03d   /Jump over data line %n",nextL+1);                         
                      fps.format("L%03d,", nextL);
                      fps.format(ss[r]+ "Dec %d       /Store constant %n", (int)code.nval);
                      fps.format("L%03d,", nextL+1);
                      fps.format(ss[r]+ "Load L%03d   /Save constant %n", nextL);
                      nextL = nextL+2;
              }

              fps.format(ss[r]+ "Store ExpS%x %n", m);
              nextToken("GetFactInt",'i');

        }
    
    
    public void GetFactExp(int m, int r) throws IOException
        { 
        fps.format(ss[r]+"/GetFactExp: ExpS%x = (Exp); \n", m);                         
        nextToken("GetFactExp",'(');         
        // The inner expression reuses column m, so (a + b) * c puts a + b in the same column a
        // plain factor would occupy.
        GetExp(m, r+1); 
        nextTokenCheck("GetFactExp",')');

        }       
        
    
    public void GetFactInput(int m, int r) throws IOException
        { 
            fps.format(ss[r]+"/GetFactInput: ExpS%x = in.nextInt; %n", m);
            // The Input instruction reads one value into the accumulator, which is stored into
            // ExpS m; only the in.nextInt word itself is consumed.
            fps.format(ss[r]+ "Input %n");
            fps.format(ss[r]+ "Store ExpS%x /Save it %n", m);
            nextToken("GetFactInput",'i');
            
        }
        
        
    public void GetFactArray(int m, int r, String varName) throws IOException
        {
                 varName = GlobalLocalVar(varName); 		
                 fps.format(ss[r]+"/GetFactArray: ExpS%x = %s[Exp]; %n",m, varName);                                   
                 nextTokenCheck("GetFactArray a[Exp]",'[');
                 // The index is computed in column m+1 so the element's value can go into column
                 // m.
                 GetExp(m+1, r+1);  
                 nextTokenCheck("GetFactArray a[Exp]",']');

                 // Element address = base + index, kept in Temp0; Clear followed by AddI Temp0
                 // loads the word at that address into an empty accumulator. Example: if loading a
                 // gives 200 and the index is 3, Temp0 is 203 and ExpS m receives the contents of
                 // cell 203.
                 fps.format(ss[r]+ "Load %s      /Load address of a[0] %n",varName);
                 fps.format(ss[r]+ "Add ExpS%x   /Add the value i=Exp to address of a[0] for address of a[i] %n",m+1);
                 fps.format(ss[r]+ "Store Temp0 %n");                
                 fps.format(ss[r]+ "Clear %n");
                 fps.format(ss[r]+ "AddI Temp0  /Load the value of a[i] %n");                
                 fps.format(ss[r]+ "Store ExpS%x /Save it %n",m);
        }   
        
    public void GetFactVar(int m, int r, String varName) throws IOException
        {

			  // Resolves the name with the current procedure's suffix and copies that cell into
			  // ExpS m.
			  varName = GlobalLocalVar(varName);
                          fps.format(ss[r]+"/GetFactVar: ExpS%x = %s; %n",m, varName);                                   
                          fps.format(ss[r]+ "Load %s %n ",varName);
                          fps.format(ss[r]+ "Store ExpS%x %n",m);

        }   
        
   ///////
   //BOOLEAN STATEMENTS
   ///////                          
        
   public void GetBooleanExp(int m, int r) throws IOException
        {       
        //print code
        fps.format(ss[r]+"/GetBooleanExp: ExpS%x = BooleanExp = BooleanTerm || ... || BooleanTerm;%n", m);           
        //ORs                              
        //dealing with ||
        
        		   
        GetBooleanTerm(m, r+1);
        
        // OR of boolean terms, each expected to be 0 or 1: the two columns are summed, and a zero
        // sum skips the Jump and clears to false, while any nonzero sum jumps to Load One.
        // Example: 1 || 0 sums to 1 and yields 1, and 0 || 0 yields 0. Each operator takes two
        // labels from nextL.
        while(token == '|')
        {
        //print code
        fps.format(ss[r]+"/GetBooleanExp: ExpS%x = next BooleanTerm;%n",(m+1));	 
                 // '||' arrives as two separate '|' tokens, and both are consumed before the next
                 // term.
                 nextToken("GetBooleanExp",'|');
                 nextTokenCheck("GetBooleanExp",'|');          		   
                 GetBooleanTerm(m+1, r+1);
                 //load the exp in col m and add the exp in col m+1
                 //said differently these variables will always be
                 //at the top of the stack to be acted and stored upon
                 fps.format(ss[r]+"/GetBooleanExp: ExpS%x = ExpS%x || ExpS%x %n",m, m, m+1);
         fps.format(ss[r]+ "/               Note false iff ExpS%x+ExpS%x = zero %n",m, m+1);
            fps.format(ss[r]+ "Load ExpS%x %n",m);
            fps.format(ss[r]+ "Add ExpS%x %n",m+1);
            fps.format(ss[r] + "SkipCond 400 %n",m); 
            //if the sum is zero skip the Jump and store false,
            //otherwise Jump to the line that loads true
            fps.format(ss[r] + "Jump L%03d   /Jump over data line %n",nextL);
            fps.format(ss[r] + "Clear %n");                 
            fps.format(ss[r] + "Jump L%03d   /Jump over data line %n",nextL+1);                         
            fps.format("L%03d,", nextL);
            fps.format(ss[r]+ "Load One %n");
            fps.format("L%03d,", nextL+1);
            fps.format(ss[r]+ "Store ExpS%x %n", m);
            nextL = nextL+2;

         }
        }
   
       
   public void GetBooleanTerm(int m, int r) throws IOException
        {     
        //print code
        fps.format(ss[r]+"/GetBooleanTerm: ExpS%x = BooleanTerm = BooleanFact && ... && BooleanFact;%n", m);           

        //Ands                              
        //dealing with &&
        
        GetBooleanFact(m, r+1);
        
        // AND of boolean factors: the sum of the two 0/1 values minus 2 is zero only when both are
        // 1, so that case skips the Jump and loads One, and every other case jumps to Clear.
        // Example: 1 && 1 gives 0 and yields 1, while 1 && 0 gives -1 and yields 0.
        while(token == '&')
        {
        //print code
        fps.format(ss[r]+"/GetBooleanTerm: ExpS%x = next BooleanFact;%n",(m+1));	 
                 // '&&' likewise arrives as two '&' tokens.
                 nextToken("GetBooleanTerm",'&');
                 nextTokenCheck("GetBooleanTerm",'&');  		   
                 GetBooleanFact(m+1, r+1);
                 //load the exp in col m and add the exp in col m+1
                 //said differently these variables will always be
                 //at the top of the stack to be acted and stored upon
                 fps.format(ss[r]+"/GetBooleanTerm: ExpS%x = ExpS%x || ExpS%x %n",m, m, m+1);
                 fps.format(ss[r]+ "/                Note true iff ExpS%x+ExpS%x-2 = zero %n",m, m+1);
                 fps.format(ss[r]+ "Load ExpS%x %n",m);
                 fps.format(ss[r]+ "Add ExpS%x %n",m+1);
                 fps.format(ss[r]+ "Subt One %n");
                 fps.format(ss[r]+ "Subt One %n");
                 fps.format(ss[r] + "SkipCond 400 %n",m);
                 //if the result is zero skip the Jump and store true,
                 //otherwise Jump to the line that clears to false
                 fps.format(ss[r] + "Jump L%03d   /Jump over data line %n",nextL);
                 fps.format(ss[r]+ "Load One %n");
                 fps.format(ss[r] + "Jump L%03d   /Jump over data line %n",nextL+1);
                 fps.format("L%03d,", nextL);                         
                 fps.format(ss[r] + "Clear %n");
                 fps.format("L%03d,", nextL+1);
                 fps.format(ss[r]+ "Store ExpS%x %n", m);
                 nextL = nextL+2;
                 
         }

        }
   
   
   public void GetBooleanFact(int m, int r) throws IOException
        { 
        // The literals true and false store 1 or 0, '(' opens a nested boolean expression, and
        // every other token is taken as the start of a comparison.
        switch(token){
              case StreamTokenizer.TT_WORD:

                    // Only the words "true" and "false" are literals; any other word starts a
                    // comparison.
                    switch(code.sval){
                        case "true":
                            fps.format(ss[r]+"/GetBooleanFact: ExpS%x = true; %n", m);
                            fps.format(ss[r]+ "Load One %n");
                            fps.format(ss[r]+ "Store ExpS%x %n", m);
                            nextTokenCheckString("GetBooleanFact true",  "true");
                            break;

                        case "false":                   
                            fps.format(ss[r]+"/GetBooleanFact: ExpS%x = false; %n", m);
                            fps.format(ss[r]+ "Clear %n");
                            fps.format(ss[r]+ "Store ExpS%x %n", m);
                            nextTokenCheckString("GetBooleanFact false",  "false");
                            break;
                            
                        default:
                            fps.format(ss[r]+"/GetBooleanFact: ExpS%x = BooleanStatement; %n", m);
                            GetBooleanStatement(m, r+1);
                            break;
                     }
                     
                      break;
                    
              case '(':
                  fps.format(ss[r]+"/GetBooleanFact: ExpS%x = (BooleanExp); \n", m);                         
                  nextToken("GetBooleanFact (Exp)",'(');         
                  GetBooleanExp(m, r+1); 
                  nextTokenCheck("GetBooleanFact (Exp)",')');                   
                  break;
              default:
                  fps.format(ss[r]+"/GetBooleanFact: ExpS%x = BooleanStatement; %n", m);
                  GetBooleanStatement(m, r+1); 
          }

          }
   
   
   public void GetBooleanStatement(int m, int r) throws IOException
        {                   
        // Set when the operator is <= or >=, which shifts the emitted test by one.
        boolean eq;
        // If no comparison operator follows the first expression, the switch below emits nothing
        // and ExpS m keeps the arithmetic value.
        eq = false;
                 
        //print code
        fps.format(ss[r]+"/GetBooleanStatement: ExpS%x = Exp ==|!=|<|<=|>|>=  Exp; %n", m);           
        
          
                 //Load the Exp or Var Col m is vars
                 GetExp(m, r+1);
                 
                 //do comparison of the exps or vars
                 //Var Exp are put in col m and m+1
                 
                 switch(token)
                     {                 
                     // For '!=', a zero difference means equal, so SkipCond 400 skips the Jump and
                     // falls into Clear (false); a nonzero difference jumps to Load One. Example:
                     // 5 != 3 gives 2 and yields 1.
                     case '!':
                         nextToken("getBooleanStatement",'=');
                         nextTokenCheck("getBooleanStatement",'=');                          
                         GetExp(m+1, r+1);                                                                     
                         fps.format(ss[r]+ "Load ExpS%x  /ExpS%x = Test(ExpS%x - ExpS%x = 0); %n", m,  m, m, m+1);
                         fps.format(ss[r]+ "Subt ExpS%x %n",m+1);
                         fps.format(ss[r] + "SkipCond 400 %n",m);
                         fps.format(ss[r] + "Jump L%03d   /Jump over data line %n",nextL);
                         fps.format(ss[r]+ "Clear %n");                        
                         fps.format(ss[r] + "Jump L%03d   /Jump over data line %n",nextL+1);                    
                         fps.format("L%03d,", nextL);
                         fps.format(ss[r]+ "Load One %n");
                         fps.format("L%03d,", nextL+1);
                         fps.format(ss[r]+ "Store ExpS%x %n", m);
                         nextL = nextL+2;
                         break;

                    // For '<' and '<=', the result is 1 when ExpS m minus ExpS m+1 is negative,
                    // tested by SkipCond 000. For <= one more is subtracted, since for integers a
                    // <= b exactly when a - b - 1 < 0. Example: 3 <= 3 gives -1, so the Jump is
                    // skipped and Load One runs; 4 <= 3 gives 0 and jumps to Clear.
                    case '<':
                         nextToken("getBooleanStatement",'<');
                         if (token == '=') 
                            {
                                 eq = true;
                                 nextToken("getBooleanStatement",'=');
                            }                        
                         GetExp(m+1, r+1);

                         if (eq == false) {
                                fps.format(ss[r]+ "Load ExpS%x   /ExpS%x = Test(ExpS%x - ExpS%x < 0); %n", m,  m, m, m+1);
                                fps.format(ss[r]+ "Subt ExpS%x %n",m+1);
                         }
                         else{
                                fps.format(ss[r]+ "Load ExpS%x   /ExpS%x = Test(ExpS%x - ExpS%x <= 0); %n", m,  m, m, m+1);
                                fps.format(ss[r]+ "Subt ExpS%x %n",m+1);
                                fps.format(ss[r]+ "Subt One %n");                           

                         }             
                         fps.format(ss[r] + "SkipCond 000 %n",m);

                         fps.format(ss[r] + "Jump L%03d   /Jump over data line %n",nextL);
                         fps.format(ss[r]+ "Load One %n");
                         fps.format(ss[r] + "Jump L%03d   /Jump over data line %n",nextL+1);

                         fps.format("L%03d,", nextL);

                         fps.format(ss[r] + "Clear %n");                            
                         fps.format("L%03d,", nextL+1);

                         fps.format(ss[r]+ "Store ExpS%x %n", m);
                         nextL = nextL+2;
                         break;

                    // For '==', a zero difference skips the Jump and loads One, otherwise the Jump
                    // reaches Clear; both '=' tokens are consumed first.
                    case '=':
                         nextToken("getBooleanStatement",'=');
                         nextTokenCheck("getBooleanStatement",'=');                          
                         GetExp(m+1, r+1);                                                                     
                         fps.format(ss[r]+ "Load ExpS%x %n", m);
                         fps.format(ss[r]+ "Subt ExpS%x %n",m+1);
                         fps.format(ss[r] + "SkipCond 400 %n",m);
                         fps.format(ss[r] + "Jump L%03d   /Jump over data line %n",nextL);
                         fps.format(ss[r]+ "Load One %n");
                         fps.format(ss[r] + "Jump L%03d   /Jump over data line %n",nextL+1);                    
                         fps.format("L%03d,", nextL);
                         fps.format(ss[r] + "Clear %n");                            
                         fps.format("L%03d,", nextL+1);
                         fps.format(ss[r]+ "Store ExpS%x %n", m);
                         nextL = nextL+2;
                         break;

                    // Mirrors the '<' case, with SkipCond 800 testing for a positive difference;
                    // >= adds one, since a >= b exactly when a - b + 1 > 0. Example: 2 >= 2 gives
                    // 1 and yields 1, while 1 >= 2 gives 0 and yields 0.
                    case '>':
                         nextToken("getBooleanStatement",'>');
                         if (token == '=') 
                            {
                                 eq = true;
                                 nextToken("getBooleanStatement",'=');
                            }                       
                         GetExp(m+1, r+1);
                         if (eq == false) {
                                fps.format(ss[r]+ "Load ExpS%x   /ExpS%x = Test(ExpS%x - ExpS%x > 0); %n", m,  m, m, m+1);
                                fps.format(ss[r]+ "Subt ExpS%x %n",m+1);
                         }
                         else{
                                fps.format(ss[r]+ "Load ExpS%x   /ExpS%x = Test(ExpS%x - ExpS%x >= 0); %n", m,  m, m, m+1);
                                fps.format(ss[r]+ "Subt ExpS%x %n",m+1);
                                fps.format(ss[r]+ "Add One %n");                           

                         }                             
                         fps.format(ss[r] + "SkipCond 800 %n",m); 

                         fps.format(ss[r] + "Jump L%03d   /Jump over data line %n",nextL);
                         fps.format(ss[r]+ "Load One %n");
                         fps.format(ss[r] + "Jump L%03d   /Jump over data line %n",nextL+1);

                         fps.format("L%03d,", nextL);

                         fps.format(ss[r] + "Clear %n");                            
                         fps.format("L%03d,", nextL+1);

                         fps.format(ss[r]+ "Store ExpS%x %n", m);
                         nextL = nextL+2;
                         break;                           
                     }
                 
        }
                 
                 
        ////////////////////////                          
        ///IfStatement
        ////////////////////////
        public void GetIfStatement(int r) throws IOException
        {
        //if code       
        int currentL = nextL;
        // Both labels are reserved before the condition and body are parsed, because those nested
        // parts advance nextL themselves; L(currentL) marks the else part and L(currentL+1) the
        // end. Example: nextL = 10 gives else label L010 and end label L011, and nested code
        // starts numbering at 12.
        nextL =  nextL+2; 
        
        fps.format(ss[r]+"/GetIfStatement:%n");
        
        nextTokenCheckString("GetIfStatement", "if");
        nextTokenCheck("GetIfStatement", '(');   
        GetBooleanExp(0, r+1);
        nextTokenCheck("GetIfStatement", ')');    

        //print code
        fps.format(ss[r] + "SkipCond 800 /If(true) Skip to 1st block of code %n");
        // The condition's last instruction is a Store, so the accumulator still holds its value,
        // and SkipCond 800 skips this Jump only when that value is positive.
        fps.format(ss[r] + "Jump L%03d   /Else Jump to ElseCode %n",currentL);

        GetBlockCode(r+1);                 

        fps.format(ss[r] + "Jump L%03d   /Jump to EndIf %n",currentL+1);
        fps.format("L%03d,", currentL);
        // The else label needs an instruction to sit on even when no else branch follows; Clear
        // only zeroes the accumulator.
        fps.format(ss[r] + "Clear        /ElseCode %n");

        //else                      
        if( token == StreamTokenizer.TT_WORD && code.sval.equals("else"))  
        {
           // else is recognised only right after the then-block; its body runs from the else label
           // when the condition was not positive.
           nextToken("GetIfStatement",'e'); 
           GetBlockCode(r+1);
        }                
                    
        fps.format("L%03d,", currentL+1);
        fps.format(ss[r] + "Clear       /EndIf %n");
        
        }

      ////////////////////////                          
      ////WhileStatement
      ////////////////////////

        public void GetWhileStatement(int r) throws IOException  
        {  
        int currentL = nextL; 
        // Reserves two labels as GetIfStatement does: L(currentL+1) is the loop top and
        // L(currentL) the exit. The top label is written before the condition code, so each jump
        // back re-evaluates the condition.
        nextL =  nextL+2; 
         
        fps.format(ss[r]+"/GetWhileStatement:%n");        
        nextTokenCheckString("GetWhileStatement", "while");                 
        nextTokenCheck("GetWhileStatement", '(');          

        fps.format("L%03d,", currentL+1);
        fps.format(ss[r] + "Clear        /TopWhile %n");
                    
        GetBooleanExp(0, r+1);
           
        nextTokenCheck("GetWhileStatement", ')');                 

        //print code
        fps.format(ss[r]+"SkipCond 800 /If(true) Skip to code in while %n");
        fps.format(ss[r] + "Jump L%03d   /Else Jump to EndWhile %n",currentL);
        fps.format(ss[r] + "/Code in while%n");
        
        
             
        GetBlockCode(r+1);
        
        fps.format(ss[r] + "Jump L%03d   /Jump back to TopWhile %n",currentL+1);       
        fps.format("L%03d,", currentL);
        fps.format(ss[r] + "Clear       /EndWhile %n");
        
        } 
        
    
        ////////////
        //Output
        ////////////        
        public void GetOutPut(int r) throws IOException
        {
        boolean println = false;

        fps.format(ss[r]+"/GetOutPut:%n");
            
        // println differs only by the carriage return emitted at the end, and only in ascii mode.
        if(code.sval.equals("System.out.println"))
            {println = true;}
         
        nextToken("GetOutPut",'S');        

        nextTokenCheck("GetOutPut",'(');
        
        // Parses items separated by '+' until ')': each item is a string literal or a factor, and
        // '+' here joins output items rather than adding them, so print(a + b) prints a and then
        // b.
        while(true){            
            // The tokenizer returns a string literal as the token '"' with its text in code.sval;
            // when ascii is off the literal is consumed but emits nothing.
            if (token == '\"'){ 
                if (ascii)   {
                    OutPutString(r+1);
                }  
                
                nextToken("GetOutPut",'\"');
            }
            else{
                        fps.format(ss[r+1]+"/Output Factor %n");
                	// Each item is a single factor evaluated in column 0, so a call or a
                	// parenthesised expression works, while arithmetic between items has to be
                	// wrapped in parentheses.
                	GetFact(0, r+2);   
                        fps.format(ss[r+1]+"Load ExpS%x %n", 0);
                        if (ascii) {
                            fps.format(ss[r+1]+"Store Mx %n"); 
                            fps.format(ss[r+1]+"JnS PrintDec %n");                             
                        }
                        else {
                            fps.format(ss[r+1]+"Output %n");
                        }
            }
            if (token == ')'){
                nextTokenCheck("GetOutPut",')');
                nextTokenCheck("GetOutPut",';');
                
                if(println && ascii){        // print a CR
                     fps.format(ss[r]+"Load AsciiCR /Output a return character %n");
                     fps.format(ss[r]+"Output %n");
                 }
                return;
            }
            nextTokenCheck("GetOutPut",'+');
            fps.format(ss[r]+"/GetOutPut after +:%n");
        }
        
        } 
        
        
      /**
       * Emits a self-modifying loop that prints code.sval one character per pass, using six labels
       * from nextL (call the first n): L(n) is the instruction slot, L(n+1) the first character
       * cell, L(n+2) holds the initial Load L(n+1) instruction, L(n+3) the length, L(n+4) the
       * remaining count and L(n+5) the exit.
       */
      public void OutPutString(int r) throws IOException  
      {
         fps.format(ss[r]+"/Output string%n");
         // The Load L(n+1) instruction word is copied into the slot first, so every run of this
         // output code restarts at the first character, for example inside a loop.
         fps.format(ss[r]+"Load L%03d   /Get command for loading first char %n",(nextL+2));
         fps.format(ss[r]+"Store L%03d  /Store it where it will be executed for loading next char %n",nextL);
         fps.format(ss[r]+"Load L%03d   /Get number of characters to print %n",(nextL+3));
         fps.format(ss[r]+"Store L%03d  /Store it in the number left to print %n",(nextL+4));
         fps.format(ss[r]+"/Loop printing each char %n");
         fps.format("L%03d,", nextL);
         fps.format(ss[r]+"Hex 0        /Command for loading next char %n"); 
         fps.format(ss[r]+"Output       /Output next char %n"); 
         // Adding one to the instruction word advances its address field, so the next pass loads
         // the next character cell.
         fps.format(ss[r]+"Load L%03d   /Incrementing command, increments the cell address that is being loaded from %n",nextL);
         fps.format(ss[r]+"Add One %n");         
         fps.format(ss[r]+"Store L%03d  %n",nextL);
         // The count drops after each character, and SkipCond 400 leaves the loop when it reaches
         // zero. Example: "hi" starts at 2, prints h and drops to 1, loops, prints i and drops to
         // 0, then exits.
         fps.format(ss[r]+"Load L%03d   /Decrementing number of chars left to print %n",(nextL+4));
         fps.format(ss[r]+"Subt One %n"); 
         fps.format(ss[r]+"Store L%03d  %n",(nextL+4));
         fps.format(ss[r]+"Skipcond 400 /Skip if number of chars left to print is zero %n",(nextL+4));
         fps.format(ss[r]+"Jump L%03d  %n",nextL);
         fps.format(ss[r]+"/End Loop %n"); 
         // Control jumps over the data cells to L(n+5), which ends the string data.
         fps.format(ss[r]+"Jump L%03d   /Jump over String Data %n",(nextL+5));
         fps.format(ss[r]+"/Data cells containing the chars to output %n");  

         int c;
         fps.format("L%03d,", (nextL+1));
         
         // One Hex cell per character, written as its code; a newline is emitted as 13 and a space
         // as 95, and every other character keeps its own value.
         for(int i=0;i<code.sval.length();i++){
             c = code.sval.charAt(i);
             if (c=='\n'){c=13;}
             if (c==' '){c=95;}
           fps.format(ss[r]+"Hex %x      /%c %n",c, (char)c);        
         }
         fps.format("L%03d,", (nextL+2));
         fps.format(ss[r]+"Load L%03d   /Give command for loading first char %n",(nextL+1));
         fps.format("L%03d,", (nextL+3));
         fps.format(ss[r]+"Dec %d       /Number of chars to print %n",code.sval.length());
         fps.format("L%03d,", (nextL+4));
         fps.format(ss[r]+"Dec 0       /Number of chars left to print %n",code.sval.length());
         fps.format("L%03d,", (nextL+5));
         fps.format(ss[r]+"Clear       /End of String Data %n");
         // Six labels were used, L(n) through L(n+5).
         nextL = nextL + 6;
       } 

    /**
     * Compiles name(args) as a value in ExpS m: the arguments go to the input cells, the caller's
     * ExpS block and frame are pushed, JnS enters the callee at J_name, both blocks are popped in
     * reverse order, and Return is copied into ExpS m.
     */
    public void GetProcedureCall(int m, int r, String CalledProcedure) throws IOException
    {
        fps.format(ss[r] + "/GetProcedureCall: %n");  
        nextTokenCheck("GetProcedureCall",'(');
        
        //Add expressions to the memory cells to send  
        int i=0;
        // Argument i is evaluated into column m+i, so a call inside a later argument cannot
        // overwrite it, and all are copied to input0, input1, and so on once the list is read.
        // The index is printed in hex, so the eleventh is inputa. This matches the order in
        // which the callee's GetListVarInputDec reads them back.
        while(token != ')') {
            GetExp(m+i, r+1);
            if(token==',')
                nextTokenCheck("GetProcedureCall",',');
            i++;
        }
        
        nextTokenCheck("GetProcedureCall",')');
        // Copying starts only after every argument is evaluated, because a later argument can
        // itself contain a call that writes the input cells.
        for(int j=0;j<i;j++){
            fps.format(ss[r] + "Load ExpS%x %n", m+j);
            fps.format(ss[r] + "Store input%x  /Copy out to input %n", j);
        }
        

        
        //then copy values on the stack     --including ExpS       
        PushOnStack(r+1, "B_ExpS", "L_ExpS");
        // Saving the ExpS block keeps the caller's half-finished expression columns from being
        // lost when the callee reuses the same cells; in f(n-1) + f(n-2), the first result in
        // ExpS0 survives the second call. The caller's own frame is pushed second.
        PushOnStack(r+1, "B_"+procedureName, "L_"+procedureName);
               
        //Now Jump
        fps.format(ss[r] + "JnS %s   /Jump to routine %n", "J_"+CalledProcedure);
         
        // Pops run in the reverse order of the pushes, so each block comes back from the stack
        // position it was written to and StackP returns to its starting value.
        PopOffStack(r+1, "B_"+procedureName, "L_"+procedureName);

        PopOffStack(r+1, "B_ExpS", "L_ExpS");
               
        //put return into ExpS
        fps.format(ss[r] + "Load Return %n");
        // Stored after both pops, since popping the ExpS block writes the saved value back into
        // ExpS m.
        fps.format(ss[r] + "Store ExpS%x %n", m);


    }
    
      
    /**
     * Emits a copy of the block that starts one cell after B_label, with its length held in
     * L_label, to the current stack end StackP, then advances StackP by that length. CopyA is set
     * to the source and CopyB to the destination. Example: with StackP = 500 and length 19 the
     * block lands at 500..518 and StackP becomes 519.
     */
    public void PushOnStack(int r, String B_label, String L_label) throws IOException
    {
        fps.format(ss[r] + "Load %s         /Address one before block to copy %n", B_label);
        fps.format(ss[r] + "Add One         /Address of beginning of block to copy %n");
        fps.format(ss[r] + "Store CopyA     /Argument for Copy program %n");
        fps.format(ss[r] + "Load %s         /Lenght of the block to copy %n", L_label);
        fps.format(ss[r] + "Store CopyL     /Argument for Copy program %n");
        fps.format(ss[r] + "Load StackP     /End of Stack %n");
        fps.format(ss[r] + "Store CopyB     /Argument for Copy program %n");        
        fps.format(ss[r] + "Add CopyL       /Move End of Stack %n");
        fps.format(ss[r] + "Store StackP    /End of Stack %n");         
        fps.format(ss[r] + "JnS Copy        /Jump to Copy routine %n");      
    }
           
    /**
     * Reverse of PushOnStack: StackP first drops by the length, then the block is copied from the
     * new stack end back to one cell after B_label. Continuing the example, StackP = 519 and
     * length 19 give a source of 500 and leave StackP at 500, so each pop must match its push in
     * length and order.
     */
    public void PopOffStack(int r, String B_label, String L_label) throws IOException
    {
        fps.format(ss[r] + "Load %s         /Address one before block to copy to %n", B_label);
        fps.format(ss[r] + "Add One         /Address of beginning of block to copy to %n");
        fps.format(ss[r] + "Store CopyB     /Argument for Copy program %n");
        fps.format(ss[r] + "Load %s         /Lenght of the block to copy %n", L_label);
        fps.format(ss[r] + "Store CopyL     /Argument for Copy program %n");
        fps.format(ss[r] + "Load StackP     /End of Stack %n");
        fps.format(ss[r] + "Subt CopyL      /Move End of Stack %n");
        fps.format(ss[r] + "Store CopyA     /Argument for Copy program %n");        
        fps.format(ss[r] + "Store StackP    /End of Stack %n"); 
        fps.format(ss[r] + "JnS Copy        /Jump to Copy routine %n");                 
    }    
        
       
    /**
     * A bare return; yields 0 through Clear, and otherwise the value left in ExpS0 is used. Either
     * way it goes to Return, where GetProcedureCall reads it, and JumpI J_name jumps to the
     * address JnS saved in that cell.
     */
    public void GetReturn(int r) throws IOException
    { 
		fps.format(ss[r]+"/GetReturn: return Exp; %n");
                nextTokenCheckString("GetReturn",  "return");
                
                if (token == ';'){fps.format(ss[r]+ "Clear %n");}
                else{
                    
                    GetExp(0, r+1);
                    fps.format(ss[r]+ "Load ExpS0%n");
                }       
                
		fps.format(ss[r]+ "Store Return %n");  
                // When a procedure calls itself, the caller's J_ value is saved with its frame and
                // restored on return, so this indirect jump reaches the right caller at every
                // depth.
                fps.format(ss[r]+ "JumpI %s   /Return to calling program %n", "J_"+procedureName);

		nextTokenCheck("GetReturn",';');
		
    } 
    
    /**
     * B_Stack is the last label written, after every procedure, so the stack area follows all
     * generated code. This must run once, after GetProgram, since it closes both the output and
     * the source reader.
     */
    public void CompleteCode() throws IOException
    {
         fps.format( "%n/**********************************************************************%n");
         fps.format( "/** Recursion Stack begins here %n");
         fps.format( "/**********************************************************************%n%n");
         fps.format("B_Stack, Hex 0        / The address of beginning the recursion stackframe %n");
         
        fileOutputStream.close();
        rd.close();
        
    }
   
        
        ///////////
        //helper functions
        ///////////   

    public void nextToken(String S, char c) throws IOException {
                // Always advances without checking; c is used only in the debug trace, so callers
                // pass a letter that labels what is being passed over, such as 'v' for a name or
                // 'i' for a number.
                token = code.nextToken();
                if(debug){
                    System.out.format("%-15s: moving past %c: Token is ", S,c);
                    printToken();
                }
        }

    /**
     * On a match it advances. On a mismatch it prints the expected character and the actual token,
     * waits for one byte on standard input and returns with token unchanged, so the caller carries
     * on with the same token.
     */
    public void nextTokenCheck(String S, char c)  throws IOException{
        if(token != c){
            System.out.format("* Error: %s: Expected %c: Token is ", S, c);
            printToken();
            System.in.read();
        }
        else {
            nextToken(S,c);                       
        }

    }  
    
    /**
     * Compares code.sval, which holds text for word tokens and string literals. A mismatch prints
     * the error, waits for a byte on standard input and then skips tokens until ';' or end of
     * file; a match advances, with T's first letter as the trace label.
     */
    public void nextTokenCheckString(String S, String T)  throws IOException{   
        if(!code.sval.equals(T)){
            System.out.format("* Error: %s: Expected %s: Token is ", S, T);
            printToken();
            System.in.read();
            while(token != StreamTokenizer.TT_EOF && token !=';'){
                nextToken("Recover",' ');
            }            
        }
        	else{
            nextToken(S,T.charAt(0));   
        }
    }     
        
        
    public void printToken() throws IOException
    {
        // Numbers print from nval as doubles, words and string literals from sval, and ordinary
        // characters as the character itself.
        switch(token){
            case StreamTokenizer.TT_NUMBER:
                System.out.println( code.nval);
                break;
            case StreamTokenizer.TT_WORD:
                System.out.println(code.sval);
                break;
            case '\"':
                System.out.println(code.sval);
                break;
            default:
                System.out.println((char)token);
                break;
        }
    }
    
    /**
     * Builds the output in a fixed order: the memorycode.txt prelude, a run of 48 Hex cells, the
     * subroutines.txt text and the source echoed as comments, with the compiled program written
     * only afterwards. It then opens the tokenizer on the source and fills the indent table. Paths
     * are relative to the working directory; for example, name prog reads prog.jj and writes
     * prog.mas.
     */
    public void HandleFiles(String filename) throws IOException
    {      
        String sourceFileName = filename + ".jj";
        String marieFileName = filename +".mas";
        String memorycodeName = "memorycode.txt";
        String subroutinesName = "subroutines.txt";
        
        fileOutputStream = new FileOutputStream(marieFileName);
        fps = new PrintStream(fileOutputStream);
 
        BufferedReader fbr = new BufferedReader(new FileReader(memorycodeName));
        String s;
        while ((s = fbr.readLine() )!= null){
            fps.println(s);
        }
        fbr.close();

        // Emits unlabelled cells holding the values 48 through 95, printed in hex as 30 through
        // 5f.
        for ( int i = 48;i<96;i++){
            fps.format("        Hex %x %n", i);
        }

        fbr = new BufferedReader(new FileReader(subroutinesName));
        while ((s = fbr.readLine() )!= null){
            fps.println(s);
        }
        fbr.close();
        
        fps.println("");
        fps.println("\t/********************* SimpleJava Code to Compile ****************************/");
        //echo the source file into the output as comments
        fbr = new BufferedReader(new FileReader(sourceFileName));
        while ((s = fbr.readLine() )!= null){
            // Each source line gets the assembly comment prefix so none of it is read as code.
            fps.println("\t/** "+s);
        }
        fps.println("\t/***************************************************************************/");
        fps.println("");
        fbr.close();
       
       rd = null;
        try {            
            rd = new FileReader(sourceFileName);
        } catch (FileNotFoundException e1) {
            System.out.println("file not found");
        }        
        code = new StreamTokenizer(rd);
        
        //Ordinary chars that break the automatic parser
        code.ordinaryChar('-');
        code.ordinaryChar('/');
        
        //Set up code for semi-autoparser
        code.eolIsSignificant(false);
        // Line ends count as white space, so a statement can span lines and only ';' ends it.
        code.slashSlashComments(true);
        code.slashStarComments(true);
        
        // Filled as the last step of HandleFiles, before any Get method formats a line with it.
        ss[0] = "	"; 
        
        for (int i =1;i<ss.length;i++){
            ss[i] = ss[i-1]+"  ";
        } 
    }
        
}
