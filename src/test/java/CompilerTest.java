/*
 * Tests that compile small Java-like programs with Compiler.main and run the resulting .mas with
 * Marie.run, comparing what each prints. compile writes the source to prog.jj in a per-test
 * directory, swaps System.out and System.in so the compiler's messages are captured and its input
 * is supplied, then restores both. run reads prog.mas from the same directory, so every test must
 * compile before it runs. Most tests use compileAndRun, which also requires that the compiler
 * printed nothing.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Each test compiles a program with Compiler.main, as the README does, and runs the .mas on the
 * MARIE stand-in in stubs/.
 */
class CompilerTest {

    /**
     * JUnit injects a fresh directory for each test, so prog.jj and prog.mas from one test never
     * reach another.
     */
    @TempDir
    Path dir;

    /** Compiles source with the given flags and returns what the compiler printed. */
    String compile(String source, boolean ascii, boolean debug, String keys) throws IOException
    {
        // Only the path without extension is passed to the compiler; run later reads prog.mas from
        // this same directory.
        Files.writeString(dir.resolve("prog.jj"), source);
        // Both streams are saved so the finally block can restore them even if main throws;
        // otherwise later tests would write into this buffer.
        PrintStream out = System.out;
        InputStream in = System.in;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed));
        // keys supply whatever the compiler reads from System.in; the missing-semicolon test
        // passes a single line break.
        System.setIn(new ByteArrayInputStream(keys.getBytes()));
        try {
            // The two flags reach main as the strings "true" or "false".
            Compiler.main(new String[] {dir.resolve("prog").toString(), "" + ascii, "" + debug});
        }
        finally {
            System.setOut(out);
            System.setIn(in);
        }
        return printed.toString();
    }

    /** Runs the compiled program on the stand-in with input on its standard input. */
    String run(String input, boolean ascii) throws IOException
    {
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // With ascii, each Output prints AC as a character with 13 as a line break; without it,
        // each Output prints AC as a decimal on its own line.
        Marie.run(Files.readString(dir.resolve("prog.mas")), new ByteArrayInputStream(input.getBytes()),
                new PrintStream(printed), ascii);
        return printed.toString();
    }

    String compileAndRun(String source, String input) throws IOException
    {
        // An empty string means the compiler reported no error and printed no trace.
        assertEquals("", compile(source, true, false, ""));
        return run(input, true);
    }

    @Test
    void expressionsKeepPrecedenceAssociationAndJavaDivision() throws IOException
    {
        // Worked values: 20 - 7 - 3 + 2 * 3 = 16 only with left association; (0 - 7) / 2 must give
        // -3, truncating toward zero as Java does, not -4; 7 / (0 - 2) + 20 * (0 - 1) = -3 - 20 =
        // -23.
        assertEquals("16\n28\n16\n-3\n21\n-23\n", compileAndRun("""
                public static void main(String[] args) {
                    int a = 20;
                    int b = 7;
                    int c;
                    c = a - b - 3 + 2 * 3;
                    System.out.println(c);
                    c = (a - b) * 2 + a / b;
                    System.out.println(c);
                    c = a - (b - 3);
                    System.out.println(c);
                    c = (0 - 7) / 2;
                    System.out.println(c);
                    c = (0 - 7) * (0 - 3);
                    System.out.println(c);
                    c = 7 / (0 - 2) + 20 * (0 - 1);
                    System.out.println(c);
                }
                """, ""));
    }

    @Test
    void bubbleSortOverGlobalArrayReadsInputAndFillsLocalArray() throws IOException
    {
        // The sorted input is -2 0 3 3 5 9. Because copy[Size - 1 - i] = A[i] * 10, copy[0] = A[5]
        // * 10 = 90, so each pair shows the reversed, scaled array.
        assertEquals("-2,90;0,50;3,30;3,30;5,0;9,-20;", compileAndRun("""
                static int Size = 6;
                static int[] A = new int[6];

                public static void main(String[] args) {
                    int i = 0;
                    int j;
                    int k;
                    int[] copy = new int[6];
                    while (i < Size) {
                        A[i] = in.nextInt;
                        i = i + 1;
                    }
                    i = 0;
                    while (i < Size - 1) {
                        j = 0;
                        while (j < Size - 1 - i) {
                            if (A[j] > A[j + 1]) {
                                k = A[j];
                                A[j] = A[j + 1];
                                A[j + 1] = k;
                            }
                            j = j + 1;
                        }
                        i = i + 1;
                    }
                    i = 0;
                    while (i < Size) {
                        copy[Size - 1 - i] = A[i] * 10;
                        i = i + 1;
                    }
                    i = 0;
                    while (i < Size) {
                        System.out.print(A[i] + "," + copy[i] + ";");
                        i = i + 1;
                    }
                }
                """, "5 3 -2 9 0 3"));
    }

    @Test
    void conditionsAndLoopsTakeTheRightBranches() throws IOException
    {
        // Any X would mark a wrong branch. For "j" to print, && must bind tighter than ||. The
        // loop counts x down from 4 and prints only 3 and 1, giving "31".
        assertEquals("abcdefghijk\n31", compileAndRun("""
                public static void main(String[] args) {
                    int x = 4;
                    int two = 2;
                    if (x == 4) { System.out.print("a"); } else { System.out.print("X"); }
                    if (x == 5) { System.out.print("X"); } else { System.out.print("b"); }
                    if (x != 5) { System.out.print("c"); }
                    if (x != 4) { System.out.print("X"); }
                    if (x < 5) { System.out.print("d"); }
                    if (x < 4) { System.out.print("X"); }
                    if (x <= 4) { System.out.print("e"); }
                    if (x <= 3) { System.out.print("X"); }
                    if (x > 3) { System.out.print("f"); }
                    if (x > 4) { System.out.print("X"); }
                    if (x >= 4) { System.out.print("g"); }
                    if (x >= 5) { System.out.print("X"); }
                    if (true && x > 3) { System.out.print("h"); }
                    if (false || x > 4) { System.out.print("X"); } else { System.out.print("i"); }
                    if (x > 9 || two < 9 && (two < 0 || x == 4)) { System.out.print("j"); }
                    if (true && false) { System.out.print("X"); }
                    System.out.println("k");
                    while (x > 0) {
                        if (two >= 2) {
                            if ((x == 3 || x == 1) && two != 0) {
                                System.out.print(x);
                            }
                        }
                        x = x - 1;
                    }
                }
                """, ""));
    }

    @Test
    void callsPassArgumentsReturnValuesAndSurviveRecursion() throws IOException
    {
        // Trace: add(2, 3) = 5, add(10, 5) = 15, 15 * 2 + 3 = 33. Then 33 + fib(10) + 33 = 33 + 55
        // + 33 = 121. fib(10) makes 177 calls, since calls(n) = 1 + calls(n - 1) + calls(n - 2)
        // with calls(0) = calls(1) = 1. Adding the two count() calls gives 179, which shows the
        // global counter and the local sum survive recursion.
        assertEquals("33\n121\n179\n", compileAndRun("""
                static int Calls = 0;

                public static void main(String[] args) {
                    int n = 10;
                    count();
                    count();
                    n = 3 + add(n, add(2, 3)) * 2;
                    System.out.println(n);
                    n = n + fib(10) + n;
                    System.out.println(n);
                    System.out.println(Calls);
                }

                public static void count() {
                    Calls = Calls + 1;
                    return;
                }

                public static void add(int a, int b) {
                    return a + b;
                }

                public static void fib(int n) {
                    int sum = 0;
                    Calls = Calls + 1;
                    if (n < 2) {
                        return n;
                    }
                    sum = fib(n - 1);
                    return sum + fib(n - 2);
                }
                """, ""));
    }

    /**
     * Shared by the ASCII and numeric tests, so the same program is compiled in both modes.
     */
    static final String OUTPUT = """
            public static void main(String[] args) {
                int z = 0;
                int m;
                m = 0 - 305;
                System.out.println("Hi" + z + m);
                System.out.print(12040);
                System.out.println("x");
            }
            """;

    @Test
    void asciiOutputWritesStringsNumbersAndLineBreaks() throws IOException
    {
        assertEquals("Hi0-305\n12040x\n", compileAndRun(OUTPUT, ""));
    }

    @Test
    void numericOutputWritesNumbersOnly() throws IOException
    {
        compile(OUTPUT, false, false, "");
        // Only the three numbers appear, so in this mode the string pieces and line breaks are
        // expected to produce no output.
        assertEquals("0\n-305\n12040\n", run("", false));
    }

    @Test
    void debugTracesEveryToken() throws IOException
    {
        String source = "public static void main(String[] args) { }";
        String trace = compile(source, true, true, "");
        // Splitting with limit -1 keeps trailing empty pieces, so length - 1 counts every "moving
        // past". The expected 13 is one more than the twelve tokens visible in the source, and the
        // trace is the failure message.
        assertEquals(13, trace.split("moving past", -1).length - 1, trace);
        // With debug off, the same source must compile silently.
        assertEquals("", compile(source, true, false, ""));
    }

    @Test
    void missingSemicolonIsReportedAndCompilingGoesOn() throws IOException
    {
        String printed = compile("""
                public static void main(String[] args) {
                    int x;
                    x = 5
                    System.out.println(x);
                }
                """, true, false, "\n");
        // The error is expected to be printed while compiling continues, and the program it still
        // produces prints 5.
        assertTrue(printed.startsWith("* Error: GetAssignmentv: Expected ;"), printed);
        assertEquals("5\n", run("", true));
    }
}
