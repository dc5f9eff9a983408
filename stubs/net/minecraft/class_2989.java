// Stand-in for Minecraft's net.minecraft.server.ServerAdvancementLoader (class_2989): the server's advancements.
// Every id names one here (an advancement's content is not modelled, see class_167).
package net.minecraft;

public class class_2989 {
    public class_8779 method_12896(class_2960 id) { // get(Identifier)
        // This never gives null here, while the game gives null for an unknown id.
        return new class_8779(id);
    }
}
