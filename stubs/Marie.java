/*
 * Stand-in for the MARIE simulator, the host program that runs a .mas file; it is not that
 * simulator. It assembles only the text that the compiler, memorycode.txt and subroutines.txt
 * write, loads the words into a 4096-word, 16-bit memory from address 0 and runs them until Halt.
 * No ORG, no GUI, no breakpoints.
 *
 *   java stubs/Marie.java FILE.mas [dec]
 *
 * Input reads the next decimal integer from standard input. Output writes AC as a character
 * (13 as a line break), or with dec as a decimal number on a line of its own.
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

public class Marie {

    /** The mnemonics, each at the index of its opcode. */
    static final List<String> OPCODES = List.of("jns", "load", "store", "add", "subt", "input",
            "output", "halt", "skipcond", "jump", "clear", "addi", "jumpi", "loadi", "storei");

    public static void main(String[] args) throws IOException
    {
        run(Files.readString(Path.of(args[0])), System.in, System.out,
                !(args.length > 1 && args[1].equals("dec")));
        System.out.flush();
    }

    /** Assembles program and runs it until Halt, reading Input from in and writing Output to out. */
    public static void run(String program, InputStream in, PrintStream out, boolean ascii)
    {
        // First pass: every line that holds an instruction or a datum takes the next address.
        List<String[]> words = new ArrayList<>();
        Map<String, Integer> labels = new HashMap<>();
        for (String line : program.split("\n")) {
            String text = line.split("/", 2)[0].strip();
            if (text.isEmpty()) {
                continue;
            }
            int comma = text.indexOf(',');
            if (comma >= 0) {
                labels.put(text.substring(0, comma).strip(), words.size());
                text = text.substring(comma + 1).strip();
            }
            words.add(text.split("\\s+"));
        }

        // Second pass: the words, with an operand that is a label or a hex number.
        short[] memory = new short[4096];
        for (int address = 0; address < words.size(); address++) {
            String[] word = words.get(address);
            String mnemonic = word[0].toLowerCase();
            if (mnemonic.equals("dec")) {
                memory[address] = (short) Integer.parseInt(word[1]);
            }
            else if (mnemonic.equals("hex")) {
                memory[address] = (short) Integer.parseInt(word[1], 16);
            }
            else {
                int opcode = OPCODES.indexOf(mnemonic);
                if (opcode < 0) {
                    throw new IllegalArgumentException("Unknown instruction: " + String.join(" ", word));
                }
                int operand = word.length < 2 ? 0
                        : labels.containsKey(word[1]) ? labels.get(word[1]) : Integer.parseInt(word[1], 16);
                memory[address] = (short) (opcode << 12 | operand);
            }
        }

        Scanner input = new Scanner(in);
        int pc = 0;
        short ac = 0;
        while (true) {
            int instruction = memory[pc] & 0xFFFF;
            int x = instruction & 0xFFF;
            pc = (pc + 1) & 0xFFF;
            switch (instruction >> 12) {
                case 0 -> {
                    memory[x] = (short) pc;
                    pc = (x + 1) & 0xFFF;
                }
                case 1 -> ac = memory[x];
                case 2 -> memory[x] = ac;
                case 3 -> ac += memory[x];
                case 4 -> ac -= memory[x];
                case 5 -> ac = (short) input.nextInt();
                case 6 -> {
                    if (ascii) {
                        out.print(ac == 13 ? '\n' : (char) ac);
                    }
                    else {
                        out.println(ac);
                    }
                }
                case 7 -> {
                    return;
                }
                case 8 -> {
                    int condition = x >> 10;
                    if (condition == 0 && ac < 0 || condition == 1 && ac == 0 || condition == 2 && ac > 0) {
                        pc = (pc + 1) & 0xFFF;
                    }
                }
                case 9 -> pc = x;
                case 10 -> ac = 0;
                case 11 -> ac += memory[memory[x] & 0xFFF];
                case 12 -> pc = memory[x] & 0xFFF;
                case 13 -> ac = memory[memory[x] & 0xFFF];
                case 14 -> memory[memory[x] & 0xFFF] = ac;
                default -> throw new IllegalStateException("No instruction at " + (pc - 1));
            }
        }
    }
}
