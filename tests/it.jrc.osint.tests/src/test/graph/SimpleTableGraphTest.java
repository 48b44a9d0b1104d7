/*
 * Exercises SimpleTableGraph through the JGraphT Graph interface, using strings as both vertices
 * and edges. It covers adding vertices and edges, duplicate adds, unknown and null endpoints,
 * degree, edge-set size and removal. Each test builds its own empty graph from the v and e label
 * arrays, which setup refills before every test.
 */
package test.graph;

import it.jrc.osint.analysis.graph.SimpleTableGraph;

import org.jgrapht.Graph;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class SimpleTableGraphTest {

	/**
	 * Five vertex labels, addressed as v[0] to v[4].
	 */
	private String[] v;
	/**
	 * Edge labels; only e[0] to e[2] are used by the tests.
	 */
	private String[] e;

	@Before
	public void setup()
	{
		v = new String[]{ "v1", "v2", "v3", "v4", "v5" };
		e = new String[]{ "e1", "e2", "e3", "e4", "e5", "e6" };
	}

	@Test
	public void addVertexSuccess() {
		Graph<String, String> graph = new SimpleTableGraph<String, String>();

		Assert.assertTrue( graph.addVertex( v[0] ) );
		// Adding a vertex that is already present must return false.
		Assert.assertFalse( graph.addVertex( v[0] ) );
		Assert.assertTrue( graph.addVertex( v[1] ) );

		Assert.assertTrue( graph.containsVertex( v[0] ) );
		Assert.assertFalse( graph.containsVertex( v[2] ) );
	}

	/**
	 * Neither endpoint was added to this empty graph, so adding an edge between them must be
	 * rejected with IllegalArgumentException.
	 */
	@Test(expected=IllegalArgumentException.class)
	public void testAddEdge_vertexNotExisting() {
		Graph<String, String> graph = new SimpleTableGraph<String, String>();
		graph.addEdge( v[0] , v[1], e[0]);
	}

	/**
	 * A null endpoint must raise NullPointerException, not the IllegalArgumentException expected
	 * for an unknown vertex.
	 */
	@Test(expected=NullPointerException.class)
	public void testAddEdge_vertexNull_1() {
		Graph<String, String> graph = new SimpleTableGraph<String, String>();
		graph.addEdge(  null , v[1], e[0]);
	}

	@Test(expected=NullPointerException.class)
	public void testAddEdge_vertexNull_2() {
		Graph<String, String> graph = new SimpleTableGraph<String, String>();
		graph.addEdge( v[0] , null, e[0]);
	}

	@Test
	public void testAddEdge() {

		Graph<String, String> graph = new SimpleTableGraph<String, String>();

		Assert.assertTrue( graph.addVertex( v[0] ) );
		Assert.assertFalse( graph.addVertex( v[0] ) );
		Assert.assertTrue( graph.addVertex( v[1] ) );

		Assert.assertTrue( graph.addEdge( v[0] , v[1], e[0]) );
		// Re-adding the same edge object between the same vertices must return false.
		Assert.assertFalse( graph.addEdge( v[0] , v[1], e[0]) );
		// Reversing the endpoints does not help: the edge object e1 is already in the graph, so
		// this also returns false.
		Assert.assertFalse( graph.addEdge( v[1] , v[0], e[0]) );
		
		Assert.assertTrue( graph.containsEdge( e[0]  ));
		Assert.assertFalse( graph.containsEdge( e[1]  ));
		
		Assert.assertTrue( graph.containsEdge( v[0], v[1]  ));
		// v3 was never added, so no edge can join it to v2.
		Assert.assertFalse( graph.containsEdge( v[1], v[2]  ));
	}
	
	@Test
	public void testDegreeOf() {
		
		SimpleTableGraph<String, String> graph = new SimpleTableGraph<String, String>();

		Assert.assertTrue( graph.addVertex( v[0] ) );
		Assert.assertTrue( graph.addVertex( v[1] ) );
		Assert.assertTrue( graph.addVertex( v[2] ) );
		Assert.assertTrue( graph.addVertex( v[3] ) );
		Assert.assertTrue( graph.addVertex( v[4] ) );

		Assert.assertTrue( graph.addEdge( v[0] , v[1], e[0]) );
		Assert.assertTrue( graph.addEdge( v[0] , v[2], e[1]) );
		Assert.assertTrue( graph.addEdge( v[0] , v[3], e[2]) );
		
		// v1 is an endpoint of e1, e2 and e3, giving degree 3; v2 touches only e1, giving 1; v5
		// has no edges, giving 0.
		Assert.assertTrue( 3 == graph.degreeOf(v[0]) );
		Assert.assertTrue( 1 == graph.degreeOf(v[1]) );
		Assert.assertTrue( graph.degreeOf(v[4]) == 0);
	}

	@Test
	public void testEdgeSet() {
		
		SimpleTableGraph<String, String> graph = new SimpleTableGraph<String, String>();

		Assert.assertTrue( graph.addVertex( v[0] ) );
		Assert.assertTrue( graph.addVertex( v[1] ) );
		Assert.assertTrue( graph.addVertex( v[2] ) );
		Assert.assertTrue( graph.addVertex( v[3] ) );
		Assert.assertTrue( graph.addVertex( v[4] ) );

		Assert.assertTrue( graph.addEdge( v[0] , v[1], e[0]) );
		Assert.assertTrue( graph.addEdge( v[0] , v[2], e[1]) );
		Assert.assertTrue( graph.addEdge( v[0] , v[3], e[2]) );
		
		// Three distinct edge objects were added, so the edge set holds 3.
		Assert.assertTrue( 3 == graph.edgeSet().size());
	}

	@Test
	public void testRemoveEdge() {
		
		SimpleTableGraph<String, String> graph = new SimpleTableGraph<String, String>();

		Assert.assertTrue( graph.addVertex( v[0] ) );
		Assert.assertTrue( graph.addVertex( v[1] ) );
		Assert.assertTrue( graph.addVertex( v[2] ) );
		Assert.assertTrue( graph.addVertex( v[3] ) );
		Assert.assertTrue( graph.addVertex( v[4] ) );

		Assert.assertTrue( graph.addEdge( v[0] , v[1], e[0]) );
		Assert.assertTrue( graph.addEdge( v[0] , v[2], e[1]) );
		Assert.assertTrue( graph.addEdge( v[0] , v[3], e[2]) );
		
		Assert.assertTrue( 3 == graph.edgeSet().size());
		
		// Removing e2 by its edge object returns true and drops the count from 3 to 2.
		Assert.assertTrue( graph.removeEdge( e[1] ) );
		
		Assert.assertTrue( 2 == graph.edgeSet().size());
	}
	
}
