/*
 * Keeps a player's story progress: the current node id, sets of completed node ids and flags, and
 * a paused switch. It also holds integer, boolean and string variables in separate maps and a
 * stack of node ids to return to. Callers change it through the setters, and toNbt and fromNbt
 * save and restore all of these fields under fixed key names, so the two methods must change
 * together. meetsRequirement evaluates a requirement string against the flags, completed nodes and
 * variables, and meetsAllRequirements applies it to a whole list.
 */
package dev.obvora.starscript.story;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2519;

/**
 * Tracks the state of story progression (persistent across sessions)
 */
public class StoryState {
    /**
     * Null until a node id is set, and null again after loading a save that stored none;
     * setCurrentNode stores any id as given.
     */
    private String currentNode;
    /**
     * Sets, so completing a node or setting a flag twice has no extra effect.
     */
    private final Set<String> completedNodes;
    private final Set<String> flags;
    /**
     * Only stored and persisted here; no requirement check in this class reads it.
     */
    private boolean paused;

    // Variable storage - supports auto-typing based on value type
    private final Map<String, Integer> intVariables; // Numeric values: health, gold, score
    /**
     * The three maps are independent, so one name can hold an int, a bool and a string at once;
     * checkVariableRequirement then prefers the int, then the bool, then the string.
     */
    private final Map<String, Boolean> boolVariables; // Boolean flags that need to be tracked as variables
    private final Map<String, String> stringVariables; // String values: playerName, quest status

    // Dialogue return point stack - for returning to previous dialogue after opening another
    private final Deque<String> callStack;

    /**
     * Starts with no current node, empty collections and paused false; fromNbt builds on this same
     * empty state before filling it.
     */
    public StoryState() {
        this.currentNode = null;
        this.completedNodes = new HashSet<>();
        this.flags = new HashSet<>();
        this.paused = false;
        this.intVariables = new HashMap<>();
        this.boolVariables = new HashMap<>();
        this.stringVariables = new HashMap<>();
        this.callStack = new ArrayDeque<>();
    }

    public String getCurrentNode() {
        return currentNode;
    }

    public void setCurrentNode(String nodeId) {
        this.currentNode = nodeId;
    }

    public void completeNode(String nodeId) {
        completedNodes.add(nodeId);
    }

    public boolean hasCompletedNode(String nodeId) {
        return completedNodes.contains(nodeId);
    }

    public void setFlag(String flag) {
        flags.add(flag);
    }

    public void removeFlag(String flag) {
        flags.remove(flag);
    }

    public boolean hasFlag(String flag) {
        return flags.contains(flag);
    }

    /**
     * Returns a copy, so edits by the caller do not change this state; getCompletedNodes does the
     * same.
     */
    public Set<String> getFlags() {
        return new HashSet<>(flags);
    }

    public Set<String> getCompletedNodes() {
        return new HashSet<>(completedNodes);
    }

    public boolean isPaused() {
        return paused;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    // Integer variable methods
    public void setIntVariable(String name, int value) {
        intVariables.put(name, value);
    }

    /**
     * Absent names read as 0, so unset and zero differ only through hasIntVariable.
     */
    public int getIntVariable(String name) {
        return intVariables.getOrDefault(name, 0);
    }

    public void incrementIntVariable(String name, int amount) {
        // Starts from 0 for a missing name, so incrementing absent "gold" by 5 stores 5; sums past
        // Integer.MAX_VALUE wrap as Java int arithmetic does.
        intVariables.put(name, getIntVariable(name) + amount);
    }

    public boolean hasIntVariable(String name) {
        return intVariables.containsKey(name);
    }

    // Boolean variable methods
    public void setBoolVariable(String name, boolean value) {
        boolVariables.put(name, value);
    }

    public boolean getBoolVariable(String name) {
        // Absent names read as false.
        return boolVariables.getOrDefault(name, false);
    }

    public boolean hasBoolVariable(String name) {
        return boolVariables.containsKey(name);
    }

    // String variable methods
    public void setStringVariable(String name, String value) {
        stringVariables.put(name, value);
    }

    public String getStringVariable(String name) {
        // Absent names read as an empty string.
        return stringVariables.getOrDefault(name, "");
    }

    public boolean hasStringVariable(String name) {
        return stringVariables.containsKey(name);
    }

    // Variable management methods
    public void removeVariable(String name) {
        // Removes the name from all three maps, whichever types it held.
        intVariables.remove(name);
        boolVariables.remove(name);
        stringVariables.remove(name);
    }

    public Map<String, Integer> getIntVariables() {
        // A copy as well, like the two other variable map getters.
        return new HashMap<>(intVariables);
    }

    public Map<String, Boolean> getBoolVariables() {
        return new HashMap<>(boolVariables);
    }

    public Map<String, String> getStringVariables() {
        return new HashMap<>(stringVariables);
    }

    // Call stack methods for dialogue returns
    public void pushReturnNode(String nodeId) {
        // push adds to the head and pop takes from it, so the last node pushed is the first
        // returned; ArrayDeque rejects null, so nodeId must not be null.
        callStack.push(nodeId);
    }

    public String popReturnNode() {
        // Returns null rather than throwing when the stack is empty, so callers can test the
        // result or call hasReturnPoint first.
        return callStack.isEmpty() ? null : callStack.pop();
    }

    public boolean hasReturnPoint() {
        return !callStack.isEmpty();
    }

    public int getCallStackDepth() {
        return callStack.size();
    }

    /**
     * Serialize to NBT
     */
    public class_2487 toNbt() {
        // Every field except a null current node is written, even empty collections, under the key
        // names fromNbt reads.
        class_2487 nbt = new class_2487();

        if (currentNode != null) {
            nbt.method_10582("current_node", currentNode);
        }

        // Save completed nodes
        class_2499 completedList = new class_2499();
        for (String node : completedNodes) {
            // Set iteration order is unspecified, so the saved order of completed nodes and flags
            // carries no meaning.
            completedList.add(class_2519.method_23256(node));
        }
        nbt.method_10566("completed_nodes", completedList);

        // Save flags
        class_2499 flagsList = new class_2499();
        for (String flag : flags) {
            flagsList.add(class_2519.method_23256(flag));
        }
        nbt.method_10566("flags", flagsList);

        nbt.method_10556("paused", paused);

        // Save integer variables
        class_2487 intVars = new class_2487();
        for (Map.Entry<String, Integer> entry : intVariables.entrySet()) {
            // Each map becomes a nested tag keyed by variable name, with each value stored as its
            // own type.
            intVars.method_10569(entry.getKey(), entry.getValue());
        }
        nbt.method_10566("int_variables", intVars);

        // Save boolean variables
        class_2487 boolVars = new class_2487();
        for (Map.Entry<String, Boolean> entry : boolVariables.entrySet()) {
            boolVars.method_10556(entry.getKey(), entry.getValue());
        }
        nbt.method_10566("bool_variables", boolVars);

        // Save string variables
        class_2487 stringVars = new class_2487();
        for (Map.Entry<String, String> entry : stringVariables.entrySet()) {
            stringVars.method_10582(entry.getKey(), entry.getValue());
        }
        nbt.method_10566("string_variables", stringVars);

        // Save call stack for dialogue returns
        class_2499 callStackList = new class_2499();
        // Deque iteration runs from head to tail, so the top of the stack is saved first: pushing
        // A then B saves [B, A].
        for (String returnNode : callStack) {
            callStackList.add(class_2519.method_23256(returnNode));
        }
        nbt.method_10566("call_stack", callStackList);

        return nbt;
    }

    /**
     * Deserialize from NBT
     */
    public static StoryState fromNbt(class_2487 nbt) {
        // Each read returns an optional value and only present values are stored, so a missing key
        // or entry leaves the empty default from the constructor.
        StoryState state = new StoryState();

        if (nbt.method_10545("current_node")) {
            // The key is checked first; if it is present but the read yields nothing, the current
            // node stays null.
            state.currentNode = nbt.method_10558("current_node").orElse(null);
        }

        // Load completed nodes
        nbt.method_10554("completed_nodes").ifPresent(completedList -> {
            for (int i = 0; i < completedList.size(); i++) {
                completedList.method_10608(i).ifPresent(state.completedNodes::add);
            }
        });

        // Load flags
        nbt.method_10554("flags").ifPresent(flagsList -> {
            for (int i = 0; i < flagsList.size(); i++) {
                flagsList.method_10608(i).ifPresent(state.flags::add);
            }
        });

        // A save without the key loads as not paused.
        state.paused = nbt.method_10577("paused").orElse(false);

        // Load integer variables
        if (nbt.method_10545("int_variables")) {
            nbt.method_10562("int_variables").ifPresent(intVars -> {
                for (String key : intVars.method_10541()) {
                    intVars.method_10550(key).ifPresent(value -> state.intVariables.put(key, value));
                }
            });
        }

        // Load boolean variables
        if (nbt.method_10545("bool_variables")) {
            nbt.method_10562("bool_variables").ifPresent(boolVars -> {
                for (String key : boolVars.method_10541()) {
                    boolVars.method_10577(key).ifPresent(value -> state.boolVariables.put(key, value));
                }
            });
        }

        // Load string variables
        if (nbt.method_10545("string_variables")) {
            nbt.method_10562("string_variables").ifPresent(stringVars -> {
                for (String key : stringVars.method_10541()) {
                    stringVars.method_10558(key).ifPresent(value -> state.stringVariables.put(key, value));
                }
            });
        }

        // Load call stack for dialogue returns
        if (nbt.method_10545("call_stack")) {
            nbt.method_10554("call_stack").ifPresent(callStackList -> {
                for (int i = 0; i < callStackList.size(); i++) {
                    // add appends at the tail, rebuilding the saved head-first order: a saved [B,
                    // A] becomes a deque whose pops return B, then A.
                    callStackList.method_10608(i).ifPresent(state.callStack::add);
                }
            });
        }

        return state;
    }

    /**
     * Check if requirements are met (supports expressions)
     * Examples: "not:quest_accepted", "has_flag:quest_accepted", "completed:tutorial", "var:health>50"
     */
    public boolean meetsRequirement(String requirement) {
        // Check for "not:" prefix
        if (requirement.startsWith("not:")) {
            // Checked first, and it negates only a plain flag: "not:completed:intro" is true when
            // no flag named "completed:intro" is set, whatever the node's completion.
            String flag = requirement.substring(4);
            return !hasFlag(flag);
        }

        // Check for "has_flag:" prefix
        if (requirement.startsWith("has_flag:")) {
            // substring(9) drops the nine-character prefix, so "has_flag:quest_accepted" looks up
            // "quest_accepted".
            String flag = requirement.substring(9);
            return hasFlag(flag);
        }

        // Check for "completed:" prefix
        if (requirement.startsWith("completed:")) {
            // substring(10) skips "completed:", leaving the node id to look up among completed
            // nodes.
            String nodeId = requirement.substring(10);
            return hasCompletedNode(nodeId);
        }

        // Check for "var:" prefix
        if (requirement.startsWith("var:")) {
            // The text after "var:" goes to checkVariableRequirement; a string with no known
            // prefix falls through to the plain flag check below.
            return checkVariableRequirement(requirement.substring(4));
        }

        // Default: treat as simple flag check
        return hasFlag(requirement);
    }

    /**
     * Check variable requirements (e.g., "health>50", "playerName=John")
     * Variables are auto-typed - no type prefix needed
     * Comparisons: >, <, >=, <=, =, !=
     */
    private boolean checkVariableRequirement(String varCheck) {
        // Parse operator
        String operator;
        int opIndex;

        // Two-character operators are tested before single ones so "health>=50" splits at ">="
        // instead of at ">" with "=50" left over. The test searches the whole string, so the first
        // operator in this order wins wherever it appears. A string with none of them only checks
        // whether the name exists in any of the three maps.
        if (varCheck.contains(">=")) {
            operator = ">=";
            opIndex = varCheck.indexOf(">=");
        } else if (varCheck.contains("<=")) {
            operator = "<=";
            opIndex = varCheck.indexOf("<=");
        } else if (varCheck.contains("!=")) {
            operator = "!=";
            opIndex = varCheck.indexOf("!=");
        } else if (varCheck.contains(">")) {
            operator = ">";
            opIndex = varCheck.indexOf(">");
        } else if (varCheck.contains("<")) {
            operator = "<";
            opIndex = varCheck.indexOf("<");
        } else if (varCheck.contains("=")) {
            operator = "=";
            opIndex = varCheck.indexOf("=");
        } else {
            // Just checking if variable exists
            return hasIntVariable(varCheck) || hasBoolVariable(varCheck) || hasStringVariable(varCheck);
        }

        // For "health >= 50", opIndex is 7, giving varName "health" and valueStr "50" after
        // trimming.
        String varName = varCheck.substring(0, opIndex).trim();
        String valueStr = varCheck.substring(opIndex + operator.length()).trim();

        // Try to find variable in any type
        if (hasIntVariable(varName)) {
            // An int variable takes precedence, so if valueStr is not an integer the result is
            // false without trying the other maps; e.g. health 60 with ">=50" gives true.
            try {
                int value = Integer.parseInt(valueStr);
                int varValue = getIntVariable(varName);
                return switch (operator) {
                    case ">" -> varValue > value;
                    case "<" -> varValue < value;
                    case ">=" -> varValue >= value;
                    case "<=" -> varValue <= value;
                    case "=" -> varValue == value;
                    case "!=" -> varValue != value;
                    default -> false;
                };
            } catch (NumberFormatException e) {
                return false;
            }
        } else if (hasBoolVariable(varName) && (valueStr.equalsIgnoreCase("true") || valueStr.equalsIgnoreCase("false"))) {
            // Reached only when valueStr is "true" or "false", ignoring case; otherwise a
            // bool-only name falls to the string branch and, with no string of that name, to
            // false. Only = and != apply here; other operators give false.
            boolean value = Boolean.parseBoolean(valueStr);
            boolean varValue = getBoolVariable(varName);
            return switch (operator) {
                case "=" -> varValue == value;
                case "!=" -> varValue != value;
                default -> false;
            };
        } else if (hasStringVariable(varName)) {
            // Exact, case-sensitive comparison; ordering operators such as ">" always give false
            // for strings.
            String varValue = getStringVariable(varName);
            return switch (operator) {
                case "=" -> varValue.equals(valueStr);
                case "!=" -> !varValue.equals(valueStr);
                default -> false;
            };
        }

        return false; // Variable not found
    }

    /**
     * Check if all requirements are met
     */
    public boolean meetsAllRequirements(List<String> requirements) {
        // An empty list passes; requirements are checked in list order and evaluation stops at the
        // first one that fails.
        for (String requirement : requirements) {
            if (!meetsRequirement(requirement)) {
                return false;
            }
        }
        return true;
    }
}
